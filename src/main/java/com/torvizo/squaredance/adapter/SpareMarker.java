package com.torvizo.squaredance.adapter;

/**
 * 垫子
 */
class SpareMarker {

}
