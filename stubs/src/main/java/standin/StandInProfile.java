/*
 * Stand-in for the Paper/Spigot server: a player profile. Look-ups are answered from the players
 * this server has seen, each of whom carries a textures property made from their name.
 */
package standin;

import com.destroystokyo.paper.profile.PlayerProfile;
import com.destroystokyo.paper.profile.ProfileProperty;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArraySet;

/** Serialized as Spigot does: uniqueId, name and a list of property maps. */
public class StandInProfile implements PlayerProfile {
    private final UUID id;
    private final String name;
    private final Set<ProfileProperty> properties = new CopyOnWriteArraySet<>();

    StandInProfile(UUID id, String name) { this.id = id; this.name = name; }

    @Override public Set<ProfileProperty> getProperties() { return properties; }

    /** Takes the textures of the seen player of that name; true when it found some. */
    @Override public boolean complete() {
        ProfileProperty textures = name == null ? null : StandInServer.instance().texturesOf(name);
        if (textures != null) properties.add(textures);
        return textures != null;
    }

    @Override public CompletableFuture<org.bukkit.profile.PlayerProfile> update() {
        return CompletableFuture.supplyAsync(() -> {
            StandInProfile copy = new StandInProfile(id, name);
            copy.properties.addAll(properties);
            copy.complete();
            return copy;
        });
    }

    @Override public Map<String, Object> serialize() {
        Map<String, Object> map = new LinkedHashMap<>();
        if (id != null) map.put("uniqueId", id.toString());
        if (name != null) map.put("name", name);
        List<Map<String, Object>> list = new ArrayList<>();
        for (ProfileProperty p : properties) {
            Map<String, Object> entry = new LinkedHashMap<>();
            entry.put("name", p.getName());
            entry.put("value", p.getValue());
            if (p.getSignature() != null) entry.put("signature", p.getSignature());
            list.add(entry);
        }
        if (!list.isEmpty()) map.put("properties", list);
        return map;
    }

    /** Rebuilds a profile from its serialized map; ConfigurationSerialization calls this. */
    public static StandInProfile deserialize(Map<String, Object> map) {
        Object id = map.get("uniqueId");
        StandInProfile profile = new StandInProfile(id == null ? null : UUID.fromString(id.toString()), (String) map.get("name"));
        if (map.get("properties") instanceof List<?> list) {
            for (Object o : list) {
                if (o instanceof Map<?, ?> p) profile.properties.add(new ProfileProperty((String) p.get("name"), (String) p.get("value"), (String) p.get("signature")));
            }
        }
        return profile;
    }

    /** The textures value among the properties, as the console shows it. */
    static String textures(Collection<ProfileProperty> properties) {
        return properties.stream().filter(p -> p.getName().equals("textures")).map(ProfileProperty::getValue).findFirst().orElse("none");
    }
}
