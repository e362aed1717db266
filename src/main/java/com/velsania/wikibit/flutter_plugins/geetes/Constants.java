package com.velsania.wikibit.flutter_plugins.geetes;

/**
 * 全局配置常量
 */
public class Constants {
    /**
     * #####################################################################<br>
     * <p>
     * 请注意，以下开放接口仅供测试使用！开发者及用户请勿将其集成至项目生产环境！<br>
     * <p>
     * ######################################################################<br>
     */
    // 服务器的地址
    public static final String ADDRESS_DEFAULT_BASE = "https://www.geetest.com/demo/gt/";

    // 默认超时时间，10000毫秒
    public static final String TIMEOUT_DEFAULT = "10000";
}
