/*
 * Tests MessageServiceHelper.sendMessage with two orgs, only one of which has notifiers. It
 * expects exactly one message. The content names the calc number, the org and the failure type,
 * and the link carries the org id and notifier ids. The recipients are the notifiers and the
 * sender is the logged-in user.
 */
package kd.mmc.mrp.business.helper;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.workflow.MessageCenterServiceHelper;
import kd.bos.workflow.engine.msg.info.MessageInfo;

class MessageServiceHelperTest {
    @Test
    void oneMessagePerOrgWithNotifiers() {
        long sender = TestData.login();
        DynamicObject org = TestData.save("bos_org", "number", "ORG1", "name", "一号工厂");
        long orgId = org.getLong("id");
        long quietOrg = TestData.org();
        Map<Long, Set<Long>> notifiers = new HashMap<>();
        notifiers.put(orgId, Set.of(7L));
        // The quiet org has an empty notifier set and no entry in orgs, and it must produce no
        // message.
        notifiers.put(quietOrg, Set.of());
        Map<Long, DynamicObject> orgs = new HashMap<>();
        orgs.put(orgId, org);

        MessageServiceHelper.sendMessage("MRP-001", Set.of(orgId, quietOrg), notifiers, orgs, "A");

        List<MessageInfo> sent = MessageCenterServiceHelper.getSentMessages();
        assertEquals(1, sent.size());
        MessageInfo message = sent.get(0);
        // The org appears by its name, and failure type "A" appears as its text.
        assertEquals("计划运算号：MRP-001；供应组织：一号工厂；失败类型：提交失败：；MRP计划订单自动投放失败，请处理。",
            message.getMessageContent().getLocaleValue_zh_CN());
        // The link carries the calc number, the supply org id, the failure type and the notifier
        // ids as list parameters.
        assertEquals("http://localhost:8080/ierp/index.html?formId=mrp_dropplanorderlog&type=list&param1=FromMsgCenter"
            + "&q_caculatelog.number=MRP-001&q_proorpurorg=" + orgId + "&q_failtype=A&notifiers=[7]", message.getContentUrl());
        assertEquals(List.of(7L), message.getUserIds());
        assertEquals(sender, message.getSenderId());
    }
}
