/*
 * Fields a coder fills: output holds the bytes and outputLength counts the valid ones.
 */
package com.priderex.caesar.sdksync.common;

/**
 * Base64编码、解码的公共部分：输出缓冲区与已写入的长度
 */
abstract class Base64Coder {
    public byte[] output;
    public int outputLength;
}
