// Stand-in for JDAddressSelector's City model (chihane.jdaddressselector), which no registry serves here.
package chihane.jdaddressselector.model;

public class City {
    public String name;

    public City(String name) {
        this.name = name;
    }
}
