/*
 * Selects which setting field and option list HDConstantUtils methods use.
 */
package com.velroto.moa.util.setPrinter.commonUtils;

public enum HDPrinterType {
    HD_PRINTER_TYPE,
    HD_PRINTER_SIZE,
    HD_PRINTER_GAP,
    HD_PRINTER_CONCENTRATION,
    HD_PRINTER_AUTOCONN
}
