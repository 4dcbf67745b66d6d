/*
 * Builds the report xml entry for a stored attachment. It pairs a file reference, made from the
 * descriptor's key and size, with the description, the uuid and the file's bare name.
 */
package de.vw.exam.client.reportservice.reporttarget.xml;

import de.vw.exam.client.reportservice.reporttarget.FileDescriptor;
import de.vw.exam.reportservice.common.reportxml.model.AttachmentXml;
import de.vw.exam.reportservice.common.reportxml.model.FileRefXml;

import java.nio.file.Paths;

/**
 * Converts a stored attachment file into its report xml representation.
 *
 */
public class AttachmentUtil {

    private AttachmentUtil() {
        // prevent instantiation
    }

    public static AttachmentXml convertToXml(FileDescriptor fileDescriptor, String filepath,
            String description, String uuid) {

        FileRefXml fileRef = FileRefXml.builder()
                .withFileKey(fileDescriptor.getKey())
                .withFileSize(fileDescriptor.getSize())
                .build();

        // Only the last path element becomes the name, so "logs/run/out.txt" yields "out.txt" and
        // the directories are dropped.
        String filename = Paths.get(filepath).getFileName().toString();

        return AttachmentXml.builder()
                .withDescription(description)
                .withFileRef(fileRef)
                .withName(filename)
                .withUuid(uuid)
                .build();
    }
}
