// Stand-in for the Datecs printer sample's PrinterServer (com.datecs.PrinterSample.network),
// written from this app's call sites, which only use it as a field type.
package com.datecs.PrinterSample.network;

public class PrinterServer {
}
