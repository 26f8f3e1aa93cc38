/*
 * Checked exception that can carry a PDF-server fault object alongside the usual message and
 * cause. None of the constructors sets the fault, so it stays null until setFaultMessage is
 * called.
 */
package com.fw.basicsbiz.third.zy.client;

public class ZyPDFServerExceptionException extends java.lang.Exception {
    private static final long serialVersionUID = 1598430047906L;

    /**
     * Holds whatever fault was passed to the setter; the getter returns it as stored.
     */
    private ZyPDFServerStub.PDFServerException faultMessage;

    public ZyPDFServerExceptionException() {
        super("PDFServerExceptionException");
    }

    public ZyPDFServerExceptionException(String s) {
        super(s);
    }

    public ZyPDFServerExceptionException(String s, Throwable ex) {
        super(s, ex);
    }

    public ZyPDFServerExceptionException(Throwable cause) {
        super(cause);
    }

    public void setFaultMessage(ZyPDFServerStub.PDFServerException msg) {
        faultMessage = msg;
    }

    public ZyPDFServerStub.PDFServerException getFaultMessage() {
        return faultMessage;
    }
}
