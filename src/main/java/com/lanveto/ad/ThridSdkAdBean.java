package com.lanveto.ad;

/**
 * 第三方sdk广告数据，ThirdSdkAdAssistant 的方法传入与返回此类型
 */
public class ThridSdkAdBean {
}
