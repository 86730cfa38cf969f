package kd.bos.servicehelper.workflow;

import java.util.ArrayList;
import java.util.List;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.workflow.engine.msg.info.MessageInfo;

/**
 * Stand-in for the ERP platform's message center (stubs/): it delivers each message to the log and
 * keeps it, where the host can read it back.
 */
public class MessageCenterServiceHelper {
    private static final Log log = LogFactory.getLog(MessageCenterServiceHelper.class);
    private static final List<MessageInfo> sent = new ArrayList<>();

    public static Long sendMessage(MessageInfo message) {
        log.info("message " + message);
        sent.add(message);
        return (long) sent.size();
    }

    /** The messages sent so far, oldest first. */
    public static List<MessageInfo> getSentMessages() {
        return sent;
    }
}
