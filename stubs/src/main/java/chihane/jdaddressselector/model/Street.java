// Stand-in for JDAddressSelector's Street model (chihane.jdaddressselector), which no registry serves here.
package chihane.jdaddressselector.model;

public class Street {
    public String name;

    public Street(String name) {
        this.name = name;
    }
}
