/* Stand-in for the Paper/Spigot server API: Paper's profile component, built from properties. */
package io.papermc.paper.datacomponent.item;

import com.destroystokyo.paper.profile.ProfileProperty;
import java.util.ArrayList;
import java.util.List;

public interface ResolvableProfile {
    List<ProfileProperty> properties();

    static Builder resolvableProfile() { return new Builder(); }

    final class Builder {
        private final List<ProfileProperty> properties = new ArrayList<>();

        public Builder addProperty(ProfileProperty property) { properties.add(property); return this; }

        /**
         * Built profiles hold only properties, while Paper's also carry a name and id.
         */
        public ResolvableProfile build() {
            List<ProfileProperty> copy = List.copyOf(properties);
            return () -> copy;
        }
    }
}
