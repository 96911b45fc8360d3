// Stand-in for the Datecs printer API (com.datecs.api.printer), written from this app's call
// sites, which only use PrinterInformation as a field type.
package com.datecs.api.printer;

public class PrinterInformation {
}
