// Stand-in for JDAddressSelector's County model (chihane.jdaddressselector), which no registry serves here.
package chihane.jdaddressselector.model;

public class County {
    public String name;

    public County(String name) {
        this.name = name;
    }
}
