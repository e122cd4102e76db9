package pl.torritor.queuecore.model.licence;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * The decoded licence content.
 */
@Root(strict = false)
public class Licence {
    @Attribute(name = "version", required = false)
    private int version;

    @Attribute(name = "type", required = false)
    private int type;

    @Element(name = "data")
    private Data data;

    public Data getData() {
        return data;
    }

    @Root(strict = false)
    public static class Data {
        @Element(name = "quantity")
        private int quantity;

        @Element(name = "deviceId", required = false)
        private String deviceId;

        public int getQuantity() {
            return quantity;
        }

        public String getDeviceId() {
            return deviceId;
        }
    }
}
