package com.velroto.moa.util.setPrinter.commonUtils;

/**
 * Command sets a printer can be driven with.
 */
public enum HDPrinterCommand {
    ESC, //ESC命令
    TSC, //TSC 标签命令
    CPCL //CPCL 商业票据 命令
}
