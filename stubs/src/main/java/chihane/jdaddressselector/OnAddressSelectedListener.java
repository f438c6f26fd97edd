// Stand-in for JDAddressSelector's OnAddressSelectedListener (chihane.jdaddressselector), which no
// registry serves here. A level the data has no entries for is passed as null.
package chihane.jdaddressselector;

import chihane.jdaddressselector.model.City;
import chihane.jdaddressselector.model.County;
import chihane.jdaddressselector.model.Province;
import chihane.jdaddressselector.model.Street;

public interface OnAddressSelectedListener {
    void onAddressSelected(Province province, City city, County county, Street street);
}
