/*
 * Maps the static environment, fixed at production here, to a video bucket name; any unmatched
 * value gets the production bucket.
 */
package com.beltaza.rck.services;

import com.beltaza.rck.model.BeltazaEnvironment;

public class EnvironmentService {
    private static BeltazaEnvironment currentEnvironment=BeltazaEnvironment.PRODUCTION;

    public String videoBucket(){
        switch(currentEnvironment){
            case ALPHA:
                return "alpha-beltaza-1";
            case BETA:
                return "beta-beltaza-1";
            case PRODUCTION:
            default:
                return "beltaza-1";
        }
    }
}
