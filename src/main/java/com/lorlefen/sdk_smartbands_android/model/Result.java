package com.lorlefen.sdk_smartbands_android.model;

import java.io.Serializable;

/**
 * 解析结果的基类
 */
public class Result implements Serializable {
}
