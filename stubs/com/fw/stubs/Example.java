// Example of the host's part: starts the Spring context over com.fw.basicsbiz, runs one job, prints the result.
// Usage: Example fwPhotoSignatureServer|zySignatureServer <vo.json> | start <contractId> <templateCode>
//        | sign <contractId> <signerCode> | down <url> <dir> [fileName] | downs <dir> <url>...
package com.fw.stubs;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.fw.basicsbiz.server.FwSignatureServer;
import com.fw.basicsbiz.third.jgca.server.util.ContractWithTemplate;
import com.fw.signature.entity.FwSignatureVo;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import org.springframework.context.annotation.AnnotationConfigApplicationContext;

public class Example {
	public static void main(String[] args) throws Exception {
		try (AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext("com.fw.basicsbiz")) {
			Object result = args[0];
			if ("start".equals(args[0])) {
				result = ContractWithTemplate.generateContract(args[1], args[2]);
			} else if ("sign".equals(args[0])) {
				result = ContractWithTemplate.signContract(args[1], args[2]);
			} else if ("down".equals(args[0])) {
				result = args.length > 3 ? ContractWithTemplate.downFile(args[1], args[2], args[3]) : ContractWithTemplate.downFile(args[1], args[2]);
			} else if ("downs".equals(args[0])) {
				ContractWithTemplate.downFiles(new JSONArray(Arrays.<Object>asList(args).subList(2, args.length)), args[1]);
			} else {
				FwSignatureVo vo = JSON.parseObject(Files.readAllBytes(Paths.get(args[1])), FwSignatureVo.class);
				result = context.getBean(args[0], FwSignatureServer.class).signature(vo);
			}
			System.out.println(result);
		}
	}
}
