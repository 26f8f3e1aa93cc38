/*
 * Stamps a signature onto a stored document in one of two ways. By default it fetches a token from
 * the service bus and asks the remote file system to place a handwritten signature at a keyword,
 * optionally with opinion and date text, and returns the data the file system sends back. When the
 * request is free-positioned, it instead downloads the document and draws a signature image on it
 * locally through PdfHelper. It then writes a temporary PDF, uploads it and returns the upload
 * result. The finally block removes the temporary files however the local path ends.
 */
package com.fw.basicsbiz.third.fw.server.impl;

import cn.hutool.core.date.format.FastDateFormat;
import cn.hutool.core.util.StrUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fw.basicsbiz.config.FwConfig;
import com.fw.basicsbiz.server.FmServiceBusService;
import com.fw.basicsbiz.third.fw.server.FwPhotoSignatureServer;
import com.fw.basicsbiz.utils.FmCommonUtils;
import com.fw.basicsbiz.utils.FmHttpUtil;
import com.fw.basicsbiz.utils.PdfHelper;
import com.fw.basicsbiz.utils.PhotoUtil;
import com.fw.signature.entity.FwSignatureVo;
import com.fw.signature.entity.ResultPo;
import com.fw.signature.enums.FmUrlEnum;
import com.fw.signature.enums.ResultEnum;
import com.fw.signature.exception.FWSinatureException;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.string.StringUtil;

import java.awt.Image;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Resource;
import javax.imageio.ImageIO;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service("fwPhotoSignatureServer")
public class FwSignatureServerImpl implements FwPhotoSignatureServer {
	protected static final Logger LOGGER = LoggerFactory.getLogger(FwSignatureServerImpl.class);
	// 时间格式化
	static FastDateFormat sdf = FastDateFormat.getInstance("yyyy-MM-dd");
	private static final String photoPath = "/resources/signatruephoto/";
	@Resource
	private FmServiceBusService fmServiceBusService;
	@Resource
	private FwConfig fwConfig;
	@Override
	public Object signature(FwSignatureVo fwSignatureVo){
		try {
			boolean freepos = fwSignatureVo.isFreepos();
			// Free-positioned requests leave here for the local image path, so everything below
			// runs only when freepos is false.
			if(freepos) {
				return signatureByWssq(fwSignatureVo);
			}
			FwSignatureVo.KeyWordPo keyWordPo = fwSignatureVo.getKeyWordPo();
			String keyWord = keyWordPo.getKeyWord();
			// Both modes require a keyword; an empty or null keyword fails before any remote call.
			if(StrUtil.isEmpty(keyWord)){
				throw new RuntimeException("盖章关键词不能为空");
			}
			String personCode = fwSignatureVo.getPersonCode();
			String personName = fwSignatureVo.getPersonName();
			String fileId =  fwSignatureVo.getFileId();
			String wbdh =  fwSignatureVo.getWbdh();
			List<Map<String, Object>> keyWordList = null;
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("fid", fileId);
			// 多个定位关键字或单个关键字
			if(freepos) {
				keyWordList = FmCommonUtils.getKeyWordList(keyWordPo, personCode, personName);
				params.put("keys", keyWordList);
			}else {
				params.put("key", keyWord);
			}
			
			params.put("personCode", personCode);
			params.put("personName", personName);
			ResultPo tokenRes = null;
			// 是否支持最新附件配置
			if (fwConfig.isUserNewFile()) {
				Map<String, Object> map = new HashMap<String, Object>();
				List<String> wjid = new ArrayList<String>();
				wjid.add(fileId);
				map.put("currentAccount", personCode);
				map.put("currentFullname", personName);
				map.put("wjid", wjid);
				map.put("wbdh", wbdh);
				tokenRes = fmServiceBusService.getFmNewFileDownLoadToken(map);
			}else {
				tokenRes = fmServiceBusService.getFmOldFileToken();
				
			}
			// A non-success token result aborts before the signing request, and its message is
			// appended to the error.
			if(tokenRes.getType() != ResultEnum.SUCCESS){
				throw new RuntimeException("非CA签章失败,获取基础平台token失败！"+tokenRes.getMessage());
			}
			params.put("token", tokenRes.getStrData());
			ResultPo data  = null;
			if(freepos){
				params.put("pointStartTop", true);
				LOGGER.info("调用文件系统接口："+FmUrlEnum.handWritSignas.getKey()+",入参："+JSONObject.toJSONString(params));
				data = FmHttpUtil.HttpPostByJson(fwConfig.getFmFileAddress() + FmUrlEnum.handWritSignas.getKey(), JSON.toJSONString(params));
			}else if(FmCommonUtils.isSignatureOpinion(keyWordPo) || FmCommonUtils.isSignatureDate(keyWordPo)){
				if(BeanUtils.isEmpty(keyWordPo.getOpinion()) || StringUtil.isEmpty(keyWordPo.getOpinion().getValue())){
					params.put("opinion", " ");
				}else{
					params.put("opinion", keyWordPo.getOpinion().getValue());
				}
				if(BeanUtils.isEmpty(keyWordPo.getDate()) || StringUtil.isEmpty(keyWordPo.getDate().getValue())){
					params.put("date", sdf.format(new Date()));
				}else{
					params.put("date", keyWordPo.getDate().getValue());
				}
				LOGGER.info("调用文件系统接口："+FmUrlEnum.handWritSignaOp.getKey()+",入参："+JSONObject.toJSONString(params));
			data = FmHttpUtil.HttpPostToWeb(fwConfig.getFmFileAddress() + FmUrlEnum.handWritSignaOp.getKey(), params);
			}else{
				LOGGER.info("调用文件系统接口："+FmUrlEnum.handWritSignaH5.getKey()+",入参："+JSONObject.toJSONString(params));
				data = FmHttpUtil.HttpPostToWeb(fwConfig.getFmFileAddress() + FmUrlEnum.handWritSignaH5.getKey(), params);
			}
			if(data.getType() != ResultEnum.SUCCESS){
				throw new RuntimeException("非CA签章失败" + data.getMessage());
			}
			// data holds the response body as a string, and the body's own "type" field decides
			// the outcome. "1" returns its "data" node as text, "4" raises FWSinatureException
			// with "content", and anything else, including a missing type, becomes a generic
			// failure.
			JSONObject resdata = JSON.parseObject((String) data.getData());
			if ("1".equals(resdata.getString("type"))) {
            	return resdata.get("data").toString();
            }else if("4".equals(resdata.getString("type"))){//特殊异常
            	throw new FWSinatureException(resdata.getString("content"));
            }else{
            	throw new RuntimeException("非CA签章失败," + resdata.getString("content"));
            }
		} catch (FWSinatureException e) {
			LOGGER.error(e.getMessage(), e);
			throw e;
		} catch (Exception e) {
			LOGGER.error(e.getMessage(), e);
			throw new RuntimeException(e.getMessage());
		}
	}
	/**
	 * 使用签章图片在本地盖章，并上传盖章后的文件
	 */
	public Object signatureByWssq(FwSignatureVo fwSignatureVo){
		InputStream is = null;
		String pdfPath = "";
		try {
			FwSignatureVo.KeyWordPo keyWordPo = fwSignatureVo.getKeyWordPo();
			String keyWord = keyWordPo.getKeyWord();
			if(StrUtil.isEmpty(keyWord)){
				throw new RuntimeException("盖章关键词不能为空");
			}
			String personCode = fwSignatureVo.getPersonCode();
			String personName = fwSignatureVo.getPersonName();
			String fileId =  fwSignatureVo.getFileId();
			String wbdh =  fwSignatureVo.getWbdh();
			// The random hex prefix before wbdh keeps concurrent requests for the same wbdh from
			// writing the same temporary PDF.
			String uuid = UUID.randomUUID().toString().replaceAll("-", "");
			String signatureTempDir = fwConfig.getTempFileDir()+ "/" + "signature";
			this.checkFilePathExist(signatureTempDir);
			pdfPath = signatureTempDir+ "/" + uuid + wbdh + ".pdf";//生成的pdf地址
			// 根据附件id下载文件
			is = fmServiceBusService.downLoadFile(personCode, personName, fileId, wbdh);
			// With the system-photo setting, no image is fetched and imgSignature receives null.
			// Otherwise the image named by handWrittenImgId is downloaded and must decode, or the
			// request fails.
			if (fwConfig.isUseSystemPhoto()){//使用系统签章图片
				return imgSignature(is, fwSignatureVo, null, pdfPath, personCode, personName, wbdh);
			}
			// 获取签章图片
			Image nameFile = getImageFileByFileId(personCode, personName, fwSignatureVo.getHandWrittenImgId(), wbdh);
			if (nameFile == null) {
				throw new RuntimeException("签章服务下没有人员编号【" + personCode + "】的签章图片，请先上图签章图片再进行审批。");
			} 
			return imgSignature(is, fwSignatureVo, nameFile, pdfPath, personCode, personName, wbdh);
		} catch (Exception e) {
			LOGGER.error(e.getMessage(), e);
			throw new RuntimeException(e.getMessage());
		} finally {
			//删除生成的临时pdf文件
			PhotoUtil.deleteTempFile(pdfPath);
			PhotoUtil.deleteImgFile(fwSignatureVo.getWbdh());
			if (null != is) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	
	/**
	 * 检查文件路径是否存在
	 */
	private void checkFilePathExist(String path){
		try{
			File file = new File(path);
			if(!file.isDirectory()){
				file.mkdirs();
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * printSign must finish writing the stamped PDF to pdfPath before the existence check. The
	 * upload reads it back by absolute path, and a missing file is reported as a stamping failure.
	 */
	private String imgSignature(InputStream is, FwSignatureVo fwSignatureVo, Image nameFile, String pdfPath, String personCode, String personName, String wbdh) throws Exception {
		PdfHelper.printSign(is, fwSignatureVo, nameFile, pdfPath, fwConfig.getFwFont(), fwConfig.getFwFontColor());
		File sigFile = new File(pdfPath);
		if(sigFile.exists() && sigFile.isFile()){
			// 盖完章上传附件
			return fmServiceBusService.uploadFile(personCode, personName, sigFile.getAbsolutePath(), wbdh);
		}else{
			throw new RuntimeException("图片盖章失败，文件不存在或后台异常，请联系管理员");
		}
	}
	/**
	 * ImageIO.read returns null when no installed reader can decode the bytes, which the caller
	 * treats as "no signature image". Try-with-resources closes the stream.
	 */
	private Image getImageFileByFileId(String personCode, String personName, String imgId, String wbdh) throws Exception {
		try (InputStream is = fmServiceBusService.downLoadFile(personCode, personName, imgId, wbdh)) {
			return ImageIO.read(is);
		}
	}
}
