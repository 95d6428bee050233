/*
 * Narrows the locating view and presenter to the atmosphere condition screen, adding no methods.
 */
package com.belderix.bta.page.scene.condition.atmosphere;

public class AtmosphereQualityContract {

    public interface View extends LocatingContract.View{
    }

    public interface Presenter extends LocatingContract.Presenter {

    }
}
