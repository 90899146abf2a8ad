/*
 * Stores two colour ints; the constructor puts its first argument in secondValue and its second in
 * firstValue, then reads the red, blue, green and alpha channels of each through Color.
 */
package com.quaneno.oa.biz.oa.utils;

import android.graphics.Color;

public class ColorPair {
    private int firstValue;
    private int secondValue;

    public ColorPair(int colorA, int colorB) {
        secondValue = colorA;
        firstValue = colorB;
        inspectFirstColor(secondValue);
        inspectSecondColor(firstValue);
    }

    private void inspectSecondColor(int color) {
        int a = Color.red(color);//获取红色
        int b = Color.blue(color);//获取蓝色
        int g = Color.green(color);//获取绿色
        int f = Color.alpha(color);//获取alpha值
    }

    private void inspectFirstColor(int color) {
        int a = Color.red(color);//获取红色
        int b = Color.blue(color);//获取蓝色
        int g = Color.green(color);//获取绿色
        int f = Color.alpha(color);//获取alpha值
    }
}
