package com.talmetec.sdk.client;

public interface ErrorCode {

    /** 拷贝assets下的apk失败*/
    int ERROR_COPY_ASSET_PLUGIN = 180018;

    /** 提取插件的动态链接so库失败*/
    int ERROR_COPY_PLUGIN_SO = 180036;

    /**创建ClassLoader失败*/
    int ERROR_CREATE_DEX_CLASSLOADER = 180000;

    /**生成插件动态链接so库文件的存放路径失败*/
    int ERROR_CREATE_DEX_DIR = 180072;

    /**生成插件的dex文件失败*/
    int ERROR_CREATE_DEX_FILE = 180054;

    /**删除旧版本失败*/
    int ERROR_DELETE_OLD_PLUGIN = 198126;

    /**找不到插件ClassLoader对象*/
    int ERROR_NOT_FOUND_DEX_CLASSLOADER = 198234;

    /**反射失败 调用插件类 方法*/
    int ERROR_NOT_FOUND_PLUGIN_IMPL_CLASS_METHOD = 198162;

    /**反射失败 找不到插件类名*/
    int ERROR_NOT_FOUND_PLUGIN_IMPL_CLASS_NAME = 198144;

    /**反射失败 非法访问 调用插件类 方法*/
    int ERROR_NOT_FOUND_PLUGIN_IMPL_ILLEGAL = 198198;

    /**反射失败 失败，不会发生*/
    int ERROR_NOT_FOUND_PLUGIN_IMPL_INVOCATION = 198180;

    /**映射插件类失败，不会发生*/
    int ERROR_NOT_FOUND_PLUGIN_IMPL_UNKNOW = 198216;

    /**动态加载Banner广告功能插件异常catch*/
    int ERROR_PLUGIN_BANNER_LOAD = 198036;

    /**动态加载FeedList广告功能 拼接业务代码 插件异常catch*/
    int ERROR_PLUGIN_FEED_LIST_LOAD = 198072;

    /**动态加载Native广告功能 拼接业务代码 插件异常catch*/
    int ERROR_PLUGIN_FEED_LIST_NATIVE_LOAD = 198090;

    /**动态加载插页（旧）广告功能 拼接业务代码 插件异常catch*/
    int ERROR_PLUGIN_INTERSTITIAL_LOAD = 198054;

    /**卸载 加载过的so库，失败*/
    int ERROR_PLUGIN_RELEASE_SO = 198108;

    /**动态加载激励广告功能 拼接业务代码 插件异常catch*/
    int ERROR_PLUGIN_REWARD_VIDEO_LOAD = 198018;

    /**动态加载开屏广告功能 拼接业务代码 插件异常catch*/
    int ERROR_PLUGIN_SPLASH_LOAD  = 198000;


}
