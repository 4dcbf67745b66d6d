/*
 * Pairs a queued subtest attachment's create request with its local file descriptor and a delete
 * trigger. The trigger is handed to the caller when the attachment is queued and fired once the
 * owning subtest has been sent, signalling that the local file can be removed.
 */
package de.vw.exam.client.reportservice.reporttarget.direct;

import de.vw.exam.client.reportservice.reporttarget.FileDescriptor;
import de.vw.exam.reportservice.common.to.create.CreateAttachmentTO;
import de.vw.exam.shared.common.util.FutureBoolean;

public class SubtestAttachmentInfo {

    private final CreateAttachmentTO createAttachmentTO;
    private final FileDescriptor fileDescriptor;
    private final FutureBoolean deleteTrigger;

    public SubtestAttachmentInfo(CreateAttachmentTO createAttachmentTO, FileDescriptor fileDescriptor) {
        this.createAttachmentTO = createAttachmentTO;
        this.fileDescriptor = fileDescriptor;
        deleteTrigger = new FutureBoolean();
    }

    public void triggerDelete() {
        deleteTrigger.trigger(true);
    }

    public CreateAttachmentTO getCreateAttachmentTO() {
        return createAttachmentTO;
    }

    public FileDescriptor getFileDescriptor() {
        return fileDescriptor;
    }

    public FutureBoolean getDeleteTrigger() {
        return deleteTrigger;
    }

}
