/*
 * Builds a SOAP 1.1 envelope for signFileWithHand by string concatenation, posts it with Hutool,
 * and reads the reply by local element name in any namespace. If the reply contains any Fault
 * element, it throws ZyPDFServerExceptionException. That exception's message is the faultstring
 * text, and its fault message carries the PDFServerException text. Otherwise the text of the first
 * return element is handed back unparsed inside SignFileWithHandResponse.
 */
package com.fw.basicsbiz.third.zy.client;

import cn.hutool.core.util.XmlUtil;
import cn.hutool.http.HttpRequest;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

/**
 * 手写签名盖章服务客户端(SOAP 1.1)
 */
public class ZyPDFServerStub {
    private static final String NAMESPACE = "http://server.pdf.zy";

    private final String address;

    public ZyPDFServerStub(String address) {
        this.address = address;
    }

    public SignFileWithHandResponse signFileWithHand(SignFileWithHand signFileWithHand) throws ZyPDFServerExceptionException {
        // element() leaves null fields out of the body entirely and XML-escapes the values it
        // writes.
        String envelope = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:ns=\""
                + NAMESPACE + "\"><soapenv:Body><ns:signFileWithHand>"
                + element("strPDFPlain", signFileWithHand.strPDFPlain)
                + element("strJson", signFileWithHand.strJson)
                + element("strUserID", signFileWithHand.strUserID)
                + "</ns:signFileWithHand></soapenv:Body></soapenv:Envelope>";
        Document document = XmlUtil.parseXml(HttpRequest.post(address).header("SOAPAction", "urn:signFileWithHand")
                .body(envelope, "text/xml;charset=UTF-8").execute().body());
        if (text(document, "Fault") != null) {
            PDFServerException fault = new PDFServerException();
            fault.setMessage(text(document, "PDFServerException"));
            ZyPDFServerExceptionException e = new ZyPDFServerExceptionException(text(document, "faultstring"));
            e.setFaultMessage(fault);
            throw e;
        }
        SignFileWithHandResponse response = new SignFileWithHandResponse();
        response.localReturn = text(document, "return");
        return response;
    }

    private static String element(String name, String value) {
        // Example: name strUserID with value a<b gives <ns:strUserID>a&lt;b</ns:strUserID>. A null
        // value gives an empty string.
        return value == null ? "" : "<ns:" + name + ">" + XmlUtil.escape(value) + "</ns:" + name + ">";
    }

    private static String text(Document document, String localName) {
        NodeList nodes = document.getElementsByTagNameNS("*", localName);
        // Takes the first match in document order. A null result when nothing matches is what
        // makes the Fault check work.
        return nodes.getLength() == 0 ? null : nodes.item(0).getTextContent();
    }

    /**
     * The enclosing class reads these private fields directly, which Java allows for nested
     * classes, so there are no getters.
     */
    public static class SignFileWithHand {
        private String strPDFPlain;
        private String strJson;
        private String strUserID;

        public void setStrPDFPlain(String strPDFPlain) { this.strPDFPlain = strPDFPlain; }
        public void setStrJson(String strJson) { this.strJson = strJson; }
        public void setStrUserID(String strUserID) { this.strUserID = strUserID; }
    }

    public static class SignFileWithHandResponse {
        private String localReturn;

        public String get_return() { return localReturn; }
    }

    public static class PDFServerException {
        private String message;

        public String getMessage() { return message; }
        public void setMessage(String message) { this.message = message; }
    }
}
