package com.baidu.ocr.sdk.model;

/**
 * Stand-in for Baidu's OCR SDK access token (never issued by the stand-in OCR).
 */
public class AccessToken {
}
