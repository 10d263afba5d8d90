package com.soltedex.dogblood.common.logic;

/**
 * 这个目录下的东西是公用的逻辑
 */
public class CommonLogicPlaceholder {
}
