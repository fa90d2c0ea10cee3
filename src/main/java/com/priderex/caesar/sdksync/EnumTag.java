package com.priderex.caesar.sdksync;

/**
 * 业务场景标签，PriderexBaseContext 的 tag 须为其中之一
 */
public enum EnumTag {
    OTHERS
}
