/*
 * Subclasses the splash screen from the biz splash package, adding nothing.
 */
package com.quaneno.oa

class SplashActivity : com.quaneno.oa.biz.oa.biz.splash.SplashActivity()
