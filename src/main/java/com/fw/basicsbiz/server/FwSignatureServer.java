/*
 * One-method signing contract; the tests treat the returned Object as an FM file id.
 */
package com.fw.basicsbiz.server;

import com.fw.signature.entity.FwSignatureVo;

/**
 * 签章服务
 */
public interface FwSignatureServer {
	Object signature(FwSignatureVo fwSignatureVo);
}
