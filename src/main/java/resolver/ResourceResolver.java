package resolver;

import i0.h_2;

import k0.e_2;

public class ResourceResolver implements e_2 {
    @Override
    public o0.a_2 resolve(String resourceName) {
        return h_2.try_.do__2(resourceName);
    }
}
