/*
 * Holds the LinkedHashMap that h_2.a() wraps into an n_2, either empty or filled from an existing
 * n_2.
 */
package H0;

import j3.F_2;

import java.util.LinkedHashMap;

public final class m_2 {
    public final LinkedHashMap a;

    public m_2() {
        this.a = new LinkedHashMap<>((int) (16 / 0.75F + 1.0F));
    }

    public m_2(n_2 parameters) {
        this.a = F_2.R(parameters.a);
    }
}
