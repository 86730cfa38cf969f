/*
 * Sends one message-center notification per organisation, reporting that automatic release of MRP
 * planned orders failed. sendMessage walks the organisation-to-notifier map and skips entries
 * whose notifier set is null or empty. For each remaining organisation, dealContentAndUrl builds
 * the message text and a link to the planned-order release log list, filtered by plan operation
 * number, supply organisation, failure type and notifiers. sendMessage then fills a MessageInfo
 * with a localized title, that text as zh_CN content, an urgent tag, the notifiers as recipients
 * and the current user as sender.
 */
package kd.mmc.mrp.business.helper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.servicehelper.workflow.MessageCenterServiceHelper;
import kd.bos.url.UrlService;
import kd.bos.workflow.engine.msg.info.MessageInfo;

/**
 * MRP全局消息发送类
 */
public class MessageServiceHelper {
    
    /**
     * @Desc  按组织向通知人发送消息
     */
    public static void sendMessage(String planoperatenum,
    							Set<Long> orgIds,
    							Map<Long, Set<Long>> orgNotifiers,
    							Map<Long, DynamicObject> orgs,
    							String failtype) {
    	for (Map.Entry<Long, Set<Long>>  orgNotifierEntry : orgNotifiers.entrySet()) {
    		Long orgId = orgNotifierEntry.getKey();
    		Set<Long> notifiers = orgNotifierEntry.getValue();
    		
    		// The organisation can be null when orgs has no entry for this id; dealContentAndUrl
    		// then leaves out the organisation segment and the q_proorpurorg parameter.
    		DynamicObject org = orgs.get(orgId);
    	    if (notifiers == null || notifiers.isEmpty()) {
                // 没有通知人则跳过该组织
    			continue;
    	    }
	    	//处理地址
	    	Map<String, String> msgContent = dealContentAndUrl(planoperatenum, org, failtype, notifiers);
	    	// As shown, dealContentAndUrl always returns a map holding both keys, so this only
	    	// continues if that method changes.
	    	if (msgContent == null) {
	    		continue;
	    	}
	    	
	    	String queryFilter = msgContent.get("MessageContent");
	    	String queryURL = msgContent.get("ContentUrl");
	    	// 封装消息参数
	        MessageInfo message = new MessageInfo();
	        
	        ILocaleString title = new LocaleString();
	        // The same resource key is loaded for both the zh_CN and zh_TW slots, so both receive
	        // the string for the current locale.
	        title.setLocaleValue_zh_CN(ResManager.loadKDString("MRP计划订单自动投放失败，请及时查看。", "MessageServiceHelper_0", "mmc-mrp-business", new Object[0]));
	        title.setLocaleValue_zh_TW(ResManager.loadKDString("MRP计划订单自动投放失败，请及时查看。", "MessageServiceHelper_0", "mmc-mrp-business", new Object[0]));
	        message.setMessageTitle(title);
	        
	        // 内容
	        ILocaleString content = new LocaleString();
	        content.setLocaleValue_en("");
	        // A null or blank text falls back to empty zh_CN content; the en and zh_TW slots are
	        // always empty.
	        if (queryFilter != null && queryFilter.length() > 0 && !StringUtils.isBlank(queryFilter)) {
	            content.setLocaleValue_zh_CN(queryFilter);
	        } else {
	            content.setLocaleValue_zh_CN("");
	        }
	        
	        content.setLocaleValue_zh_TW("");
	        message.setMessageContent(content);
	        
	        // 标签
	        ILocaleString tag = new LocaleString();
	        tag.setLocaleValue(ResManager.loadKDString("紧急", "MessageServiceHelper_1", "mmc-mrp-business", new Object[0]));
	        message.setMessageTag(tag);
	        
	        // The notifier set is copied into a list because setUserIds takes a List; each id is
	        // one recipient.
	        List<Long> listTo = new ArrayList<>(notifiers);
	        message.setUserIds(listTo); // 这里是传入收件人信息
	        
	        message.setSenderId(RequestContext.get().getCurrUserId()); // 这里是传入发送人信息
	        message.setType("message"); // 这里是类型
	        // The entity number matches the formId used in the link, so the message is tied to the
	        // release log form.
	        message.setEntityNumber("mrp_dropplanorderlog"); // 单据实体
	        if (queryURL != null && queryURL.length() > 0 && !StringUtils.isBlank(queryURL)) {
	            message.setContentUrl(queryURL);
	        }
	        
	        //发送
	        MessageCenterServiceHelper.sendMessage(message);
    	}
    }
    
    /**
     * Builds the text and link for one organisation; both map keys start as null and are
     * overwritten with the built strings.
     */
    private static  Map<String, String> dealContentAndUrl(String planoperatenum,
								    		DynamicObject org,
								    		String failtype,
								    		Set<Long> notifiers) {
    	Map<String, String> msgContent = new HashMap<>(16);
    	msgContent.put("MessageContent", null);
    	msgContent.put("ContentUrl", null);
    	
    	StringBuilder queryFilter = new StringBuilder();
    	
    	StringBuilder queryURL = new StringBuilder();
    	// Example: plan operation number P1, organisation id 100 and failure type B give a link of
    	// the domain URL plus
    	// /index.html?formId=mrp_dropplanorderlog&type=list&param1=FromMsgCenter&q_caculatelog.number=P1&q_proorpurorg=100&q_failtype=B,
    	// followed by &notifiers= and the JSON of the ids.
    	queryURL.append(UrlService.getDomainContextUrl());
    	queryURL.append("/index.html?formId=mrp_dropplanorderlog&type=list");
    	queryURL.append("&param1=FromMsgCenter");
    	
    	if (planoperatenum != null) {
    		queryFilter.append(ResManager.loadKDString("计划运算号：", "MessageServiceHelper_2", "mmc-mrp-business", new Object[0]));
    		// Each text segment ends with a full-width semicolon, which separates it from the next
    		// segment.
    		queryFilter.append(planoperatenum).append('；');
    		
    		queryURL.append("&q_caculatelog.number=");
    		queryURL.append(planoperatenum);
    	}
    	
    	if (org != null) {
    		queryFilter.append(ResManager.loadKDString("供应组织：", "MessageServiceHelper_3", "mmc-mrp-business", new Object[0]));
    		String name = org.getLocaleString("name").getLocaleValue();
    		queryFilter.append(name).append('；');
    		
    		queryURL.append("&q_proorpurorg=");
    		queryURL.append(org.getLong("id"));
    	}
    	
    	// Failure type A selects the submit-failure label and B the release-failure label. Any
    	// other non-blank code leaves the label empty but still appends the separator and the
    	// q_failtype parameter.
    	if (StringUtils.isNotBlank(failtype)) {
    		queryFilter.append(ResManager.loadKDString("失败类型：", "MessageServiceHelper_4", "mmc-mrp-business", new Object[0]));
    		
    		String name = "";
    		if ("A".equals(failtype)) {//提交
        		name = ResManager.loadKDString("提交失败：", "MessageServiceHelper_5", "mmc-mrp-business", new Object[0]);
        	} else if ("B".equals(failtype)) {//投放
        		name = ResManager.loadKDString("投放失败：", "MessageServiceHelper_6", "mmc-mrp-business", new Object[0]);
        	}
    		queryFilter.append(name).append('；');
    		
    		queryURL.append("&q_failtype=");
    		queryURL.append(failtype);
    	}
    	
    	// Notifiers go into the link as JSON text, so the opened list can be filtered to these
    	// recipients.
    	if (notifiers != null && !notifiers.isEmpty()) {
    		String notifierStr = SerializationUtils.toJsonString(notifiers);
    		queryURL.append("&notifiers=");
    		queryURL.append(notifierStr);
    	}
    	
    	// This closing sentence is always appended, so the text is never empty and both checks
    	// below always store their strings.
    	queryFilter.append(ResManager.loadKDString("MRP计划订单自动投放失败，请处理。", "MessageServiceHelper_7", "mmc-mrp-business", new Object[0]));
    	
    	if (queryFilter != null && queryFilter.length() > 0) {
    		msgContent.put("MessageContent", queryFilter.toString());
        }
    	
        if (queryURL != null && queryURL.length() > 0) {
        	msgContent.put("ContentUrl", queryURL.toString());
        }
    	return msgContent;
    }

}
