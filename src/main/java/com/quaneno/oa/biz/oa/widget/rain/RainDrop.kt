/*
 * Holds the size, integer position and float speed of one rain drop as mutable state behind
 * getters and setters. No values are checked, so zero or negative values are stored as given.
 */
package com.quaneno.oa.biz.oa.widget.rain

class RainDrop {
    private var width: Int = 0
    private var height: Int = 0
    private var x: Int = 0
    private var y: Int = 0
    /**
     * Stays 0 until setSpeed is called.
     */
    private var speed: Float = 0.toFloat()


    fun getWidth(): Int {
        return width
    }

    fun getHeight(): Int {
        return height
    }

    fun getSpeed(): Float {
        return speed
    }

    fun getY(): Int {
        return y
    }

    fun getX(): Int {
        return x
    }

    fun setWidth(width: Int) {
        this.width = width
    }

    fun setHeight(height: Int) {
        this.height = height
    }

    fun setY(y: Int) {
        this.y = y
    }

    fun setX(x: Int) {
        this.x = x
    }

    fun setSpeed(speed: Float) {
        this.speed = speed
    }


}
