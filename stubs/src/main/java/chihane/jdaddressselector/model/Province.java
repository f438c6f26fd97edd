// Stand-in for JDAddressSelector's Province model (chihane.jdaddressselector), which no registry serves here.
package chihane.jdaddressselector.model;

public class Province {
    public String name;

    public Province(String name) {
        this.name = name;
    }
}
