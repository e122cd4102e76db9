package pl.torritor.queuecore.model.licence;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * The stored licence: Base64 content and its checksum.
 */
@Root(strict = false)
public class LicenceEncoded {
    @Element(name = "content")
    private String content;

    @Element(name = "crc")
    private String crc;

    public String getContent() {
        return content;
    }

    public String getCrc() {
        return crc;
    }
}
