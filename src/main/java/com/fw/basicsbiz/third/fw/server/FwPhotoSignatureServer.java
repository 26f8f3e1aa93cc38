package com.fw.basicsbiz.third.fw.server;

import com.fw.basicsbiz.server.FwSignatureServer;

/**
 * 非CA签章服务
 */
public interface FwPhotoSignatureServer extends FwSignatureServer {
}
