/*
 * Stamps a handwritten signature into a PDF beside each occurrence of a keyword. The signature
 * method downloads the file bytes, getIndexList finds the keyword positions, and getIndexParam
 * turns each position into a rectangle. getSignatureFile then sends the Base64 PDF and those
 * rectangles as JSON to the remote signing service and writes the returned PDF into the temp
 * directory. The signed file is uploaded, its new id is returned and the temp copy is deleted.
 * Only the temp file name links the write to the upload and delete, so all three must build the
 * path from the same tempFileDir.
 */
package com.fw.basicsbiz.third.zy.server.impl;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.io.FileUtil;
import cn.hutool.core.util.IdUtil;
import cn.hutool.core.util.StrUtil;

import com.alibaba.fastjson.JSONObject;
import com.fw.basicsbiz.config.FwConfig;
import com.fw.basicsbiz.server.FmServiceBusService;
import com.fw.basicsbiz.server.FwSignatureServer;
import com.fw.basicsbiz.third.zy.client.ZyPDFServerStub;
import com.fw.basicsbiz.utils.PdfHelper;
import com.fw.signature.entity.FwSignatureVo;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.itextpdf.text.io.StreamUtil;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.codec.binary.Base64;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 手写签名盖章实现类
 */
@Service("zySignatureServer")
public class ZySignatureServerImpl implements FwSignatureServer {


    protected final static Logger logger = LoggerFactory.getLogger(ZySignatureServerImpl.class);

    @Autowired
    private FwConfig fwConfig;
    @Autowired
    private FmServiceBusService fmServiceBusService;

    @Override
    public Object signature(FwSignatureVo fwSignatureVo) {
        // Every failure, including the empty-keyword check and remote errors, is rethrown as a
        // RuntimeException that carries only the original message; the cause is printed but not
        // chained.
        try {
            FwSignatureVo.KeyWordPo keyWordPo = fwSignatureVo.getKeyWordPo();
            String keyWord = keyWordPo.getKeyWord();

            //校验印章关键字是否为空
            if(StrUtil.isEmpty(keyWord)){
                throw new RuntimeException("盖章关键词不能为空");
            }

            String personCode = fwSignatureVo.getPersonCode();
            String personName = fwSignatureVo.getPersonName();
            String fileId = fwSignatureVo.getFileId();
            String wbdh = fwSignatureVo.getWbdh();

            // The stream is read fully into memory because the same bytes are used twice: once for
            // the keyword search and once Base64-encoded for the signing call.
            InputStream inputStream = fmServiceBusService.downLoadFile(personCode, personName, fileId, wbdh);
            byte[] bytes = StreamUtil.inputStreamToArray(inputStream);

            List<float[]> indexList = this.getIndexList(bytes, keyWord);

            String indexParam = this.getIndexParam(indexList);
            // Only a file name comes back; the file itself lies in tempFileDir, so the upload
            // below rebuilds the same path.
            String fileName = getSignatureFile(fwConfig.getZySignatureServer(), personCode, indexParam, bytes);
            String newFileId = fmServiceBusService.uploadFile(personCode, personName, fwConfig.getTempFileDir()+"/" + fileName, wbdh);
            // Deleting the temp copy is best-effort: a failure here is only printed, and the new
            // file id is still returned.
            try {
                logger.info("盖章临时文件已删除:"+FileUtil.del(fwConfig.getTempFileDir() + "/" + fileName));
            }catch (Exception e){
                e.printStackTrace();
            }
            return newFileId;
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e.getMessage());
        }

    }


    /**
     * 组织签章位置信息
     * @param indexList
     * @return
     */
    public String getIndexParam(List<float[]> indexList){

        // One map is built per keyword hit; an empty list serializes to "[]".
        List<Map<String, Object>> paramList = new ArrayList<>();
        for (float[] index : indexList) {

            // index[0] is used as the page number, and index[1] and index[2] as the keyword's x
            // and y.
            float pageNum = index[0];
            float x = index[1];
            float y = index[2];
            // The box reaches 50 left and 100 right of the hit, and 40 below and above it; for
            // x=200, y=300 this gives zx=150, zy=260, yx=300, yy=340, an area 150 wide by 80 high.
            float zx = x - 50;
            float zy = y - 40;
            float yx = x + 100;
            float yy = y + 40;

            Map<String, Object> paramMap = new HashMap<>();
            paramMap.put("pagenum", pageNum);
            paramMap.put("zx", zx);
            paramMap.put("zy", zy);
            paramMap.put("yx", yx);
            paramMap.put("yy", yy);
            paramList.add(paramMap);
        }

        return JSONObject.toJSONString(paramList);
    }

    /**
     * 获取pdf文件中关键词的指定位置
     * @param bytes
     * @param keyWord
     * @return
     * @throws Exception
     */
    public List<float[]> getIndexList(byte[] bytes,String keyWord) throws Exception {
        List<float[]> indexList = null;
        // Parse errors are rethrown with a prefix, and a null or empty result is rejected below,
        // so callers always receive at least one position.
        try {
            indexList = PdfHelper.findKeywordPostions(bytes, keyWord);
        }catch (Exception e){
            e.printStackTrace();
            throw new RuntimeException("PDF解析异常:"+e.getMessage());
        }
        if(CollUtil.isEmpty(indexList)){
            throw new RuntimeException("文件不存在关键词:["+keyWord+"]");
        }
        return indexList;
    }

    public String getSignatureFile(String url, String personCode, String strJson, byte[] bytes) throws Exception {
        String strErrCode = "";
        String strErrMsg = "";
        String strSignedData = "";
        byte[] byaSignedData = null;

        // A new stub is created for each call against the configured URL.
        ZyPDFServerStub stub = new ZyPDFServerStub(url);
        String encodeBase64File = new String(Base64.encodeBase64(bytes));
        logger.info("客户端调用手写签名盖章接口......");
        ZyPDFServerStub.SignFileWithHand signFileWithHand = new ZyPDFServerStub.SignFileWithHand();
        signFileWithHand.setStrPDFPlain(encodeBase64File);
        signFileWithHand.setStrJson(strJson);
        signFileWithHand.setStrUserID(personCode);
        long start = System.currentTimeMillis();
        // This call sits outside the try below, so its exceptions reach the caller unchanged
        // instead of gaining the interface-error prefix.
        String get_return = stub.signFileWithHand(signFileWithHand).get_return();
        long end = System.currentTimeMillis();
        logger.info("耗时：" + (end - start) + "毫秒");
        try {
            JsonParser parser = new JsonParser();
            // The response must contain meta.errcode and meta.errmsg and, on success,
            // data.filedata holding the signed PDF in Base64; a missing member makes Gson's get
            // return null, and the resulting exception is caught below.
            JsonObject json = (JsonObject) parser.parse(get_return);
            JsonObject meta = json.get("meta").getAsJsonObject();
            strErrCode = meta.get("errcode").getAsString();
            strErrMsg = meta.get("errmsg").getAsString();
            // Any errcode other than "0" counts as a failure; this exception is itself caught by
            // the catch below and rethrown with the interface-exception prefix.
            if (strErrCode.compareTo("0") != 0) {
                throw new RuntimeException("客户端调用手写签名盖章失败，错误码：["+strErrCode+"]，错误信息：["+strErrMsg+"]");
            }
            JsonObject data = json.get("data").getAsJsonObject();
            strSignedData = data.get("filedata").getAsString();
            byaSignedData = Base64.decodeBase64(strSignedData.getBytes());
            // A random UUID name keeps concurrent calls from overwriting each other's temp files.
            String fileName = IdUtil.randomUUID() + ".pdf";
            FileUtil.writeBytes(byaSignedData, fwConfig.getTempFileDir()+"/"+fileName);
            logger.info("客户端调用手写签名盖章接口成功:"+fileName);
            return fileName;
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException("客户端调用手写签名盖章接口异常:"+e.getMessage());
        }
    }


}
