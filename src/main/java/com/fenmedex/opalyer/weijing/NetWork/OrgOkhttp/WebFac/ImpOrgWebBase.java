/*
 * Fluent request builder: callers set a URL, parameters and options, each setter returning the
 * builder for chaining, then finish with one synchronous call returning DResult or raw text, or an
 * asynchronous call that reports through OrgWebOnListener. How the int and boolean setParam
 * arguments are used is left to implementations.
 */
package com.fenmedex.opalyer.weijing.NetWork.OrgOkhttp.WebFac;

import com.fenmedex.opalyer.weijing.NetWork.Data.DResult;
import com.fenmedex.opalyer.weijing.NetWork.OrgOkhttp.impcallback.OrgWebOnListener;

import java.util.HashMap;

/**
 * Describe:外调使用
 */
public interface ImpOrgWebBase {

   ImpOrgWebBase url(String url);

   ImpOrgWebBase setParam(HashMap<String, String> hashMap);
   ImpOrgWebBase setParam(HashMap<String, String> hashMap,int time);


   ImpOrgWebBase setParam(HashMap<String, String> hashMap,boolean b);

   ImpOrgWebBase setExpress(String express);

   ImpOrgWebBase setTimeout(int timeout);
   ImpOrgWebBase setCache(int time);


   DResult getResultSyn() throws Exception;//同步

   String getResultSynBeString() throws Exception;//同步


   void execute(final OrgWebOnListener<DResult> orgWebOnListener);//异步
   /** 直接返回json字符串 */
   void executeGetS(final OrgWebOnListener<String> orgWebOnListener);//异步




}
