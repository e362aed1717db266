/* Stand-in for the Geetest GT3 captcha SDK (a sign-in service, not rebuilt here); see GT3GeetestUtils. */
package com.geetest.sdk.utils;

public enum GT3ServiceNode {
    NODE_CHINA, NODE_NORTH_GOOGLE, NODE_NORTH_AMERICA, NODE_IPV6
}
