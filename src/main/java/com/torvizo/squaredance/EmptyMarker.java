package com.torvizo.squaredance;

/**
 * 占位类
 */
class EmptyMarker {

}
