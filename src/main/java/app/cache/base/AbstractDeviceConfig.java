/*
 * Holds device identity strings for subclasses, which must implement toJson; there are no getters,
 * so only subclasses and this package can read the fields, and any field left unset stays null.
 */
package app.cache.base;

abstract public class AbstractDeviceConfig implements JsonConvertible {

    protected String model;
    protected String brand;
    protected String manufacturer;
    protected String osName;
    protected String serialNumber;

    public void setModel(String model) {
        this.model = model;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public void setOsName(String osName) {
        this.osName = osName;
    }

    public void setManufacturer(String manufacturer) {
        this.manufacturer = manufacturer;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }
}
