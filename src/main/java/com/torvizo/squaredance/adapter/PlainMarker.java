package com.torvizo.squaredance.adapter;

/**
 * 占位类
 */
class PlainMarker {

}
