/*
 * Stand-in for the Paper/Spigot server: every entity kind. An entity is a proxy of its API
 * interface over this state: the members written here do the work, and every other setter keeps
 * its value under the property's name for the matching getter and for the console's "entities".
 */
package standin;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.EnumMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;
import org.bukkit.Location;
import org.bukkit.NamespacedKey;
import org.bukkit.World;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Interaction;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.EntityEquipment;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.util.BoundingBox;

/** The state behind one entity proxy. */
public class StandInEntity implements InvocationHandler {
    final StandInServer server;
    final Class<? extends Entity> kind;
    final UUID uuid;
    final Map<String, Object> properties = new ConcurrentHashMap<>();
    final Map<NamespacedKey, Object> data = new ConcurrentHashMap<>();
    final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    final Map<Attribute, double[]> attributes = new EnumMap<>(Attribute.class);
    Location location;
    Entity proxy;
    boolean dead;

    StandInEntity(StandInServer server, Class<? extends Entity> kind, Location location) {
        this(server, kind, location, UUID.randomUUID());
    }

    StandInEntity(StandInServer server, Class<? extends Entity> kind, Location location, UUID uuid) {
        this.server = server;
        this.uuid = uuid;
        this.kind = kind;
        this.location = location.clone();
        properties.put("persistent", true);
        if (LivingEntity.class.isAssignableFrom(kind)) attributes.put(Attribute.SCALE, new double[] {1.0});
    }

    /** Makes the proxy that stands for this entity. */
    @SuppressWarnings("unchecked")
    <T extends Entity> T create() {
        proxy = (Entity) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {kind}, this);
        return (T) proxy;
    }

    @Override public Object invoke(Object self, Method method, Object[] args) throws Throwable {
        String name = method.getName();
        int count = args == null ? 0 : args.length;
        if (name.equals("equals") && count == 1) return self == args[0];
        if (name.equals("hashCode") && count == 0) return uuid.hashCode();
        if (name.equals("toString") && count == 0) return kind.getSimpleName() + " " + uuid;
        // The state object's own public member of that name and signature does the work.
        try {
            Method own = getClass().getMethod(name, method.getParameterTypes());
            if (own.getDeclaringClass() != Object.class) return own.invoke(this, args);
        } catch (NoSuchMethodException ignored) {
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
        // Any other one-argument call, setter or not, only stores its argument under the derived
        // name, with none of the effect a server entity would show.
        if (count == 1) {
            if (args[0] == null) properties.remove(property(name)); else properties.put(property(name), args[0]);
            return null;
        }
        if (method.isDefault()) return InvocationHandler.invokeDefault(self, method, args);
        // A getter never set gives null, false or zero, whatever default the server's entity would
        // report.
        Object value = properties.get(property(name));
        if (value != null || !method.getReturnType().isPrimitive()) return value;
        Class<?> type = method.getReturnType();
        if (type == boolean.class) return false;
        if (type == float.class) return 0f;
        if (type == double.class) return 0.0;
        if (type == long.class) return 0L;
        if (type == int.class) return 0;
        return null;
    }

    /** setViewRange, getViewRange and viewRange all name "viewRange"; isGlowing names "glowing". */
    static String property(String method) {
        for (String prefix : new String[] {"set", "get", "is"}) {
            if (method.startsWith(prefix) && method.length() > prefix.length() && Character.isUpperCase(method.charAt(prefix.length()))) {
                String rest = method.substring(prefix.length());
                return Character.toLowerCase(rest.charAt(0)) + rest.substring(1);
            }
        }
        return method;
    }

    // Members that do more than keep a value.

    public UUID getUniqueId() { return uuid; }
    public Location getLocation() { return location.clone(); }
    public World getWorld() { return location.getWorld(); }
    public boolean isDead() { return dead; }

    public boolean teleport(Location target) {
        if (dead) return false;
        World from = location.getWorld();
        location = target.clone();
        if (from != target.getWorld()) {
            ((StandInWorld) from).entities.remove(proxy);
            ((StandInWorld) target.getWorld()).entities.add(proxy);
        }
        return true;
    }

    public void remove() {
        dead = true;
        ((StandInWorld) location.getWorld()).entities.remove(proxy);
    }

    /** Players see every entity of their own world. */
    public Set<Player> getTrackedBy() {
        // Distance is ignored; a server tracks an entity only for players within its tracking
        // range.
        return server.getOnlinePlayers().stream()
            .filter(p -> p != proxy && p.getWorld() == location.getWorld())
            .collect(Collectors.toSet());
    }

    /** Living entities are 0.6 wide and 1.8 high times their scale, interactions as set, displays a point. */
    public BoundingBox getBoundingBox() {
        double width = 0, height = 0;
        // Every living kind gets the player's size here, while a server sizes each entity type
        // differently.
        if (LivingEntity.class.isAssignableFrom(kind)) {
            double scale = attributes.get(Attribute.SCALE)[0];
            width = 0.6 * scale;
            height = 1.8 * scale;
        } else if (kind == Interaction.class) {
            width = ((Number) properties.getOrDefault("interactionWidth", 1f)).doubleValue();
            height = ((Number) properties.getOrDefault("interactionHeight", 1f)).doubleValue();
        }
        double x = location.getX(), y = location.getY(), z = location.getZ();
        return new BoundingBox(x - width / 2, y, z - width / 2, x + width / 2, y + height, z + width / 2);
    }

    public AttributeInstance getAttribute(Attribute attribute) {
        double[] value = attributes.get(attribute);
        // Only scale exists, on living entities; a server's living entities also carry others,
        // such as maximum health, which give null here.
        if (value == null) return null;
        return new AttributeInstance() {
            @Override public double getBaseValue() { return value[0]; }
            @Override public void setBaseValue(double base) { value[0] = base; }
        };
    }

    public EntityEquipment getEquipment() {
        return new EntityEquipment() {
            @Override public void setItem(EquipmentSlot slot, ItemStack item) {
                if (item == null || item.getType().isAir()) equipment.remove(slot); else equipment.put(slot, item.clone());
            }
        };
    }

    public PersistentDataContainer getPersistentDataContainer() {
        return new PersistentDataContainer() {
            @Override public <P, C> void set(NamespacedKey key, PersistentDataType<P, C> type, C value) { data.put(key, value); }
        };
    }

    /** One line: uuid, kind, world and position, then everything set on it, sorted by name. */
    String describe() {
        Map<String, String> shown = new TreeMap<>();
        properties.forEach((key, value) -> shown.put(key, StandInServer.show(value)));
        attributes.forEach((attribute, value) -> shown.put(attribute.name().toLowerCase(Locale.ROOT), StandInServer.show(value[0])));
        equipment.forEach((slot, item) -> shown.put("equipment." + slot.name().toLowerCase(Locale.ROOT), item.toString()));
        data.forEach((key, value) -> shown.put(key.toString(), StandInServer.show(value)));
        var team = server.scoreboard.teamOf(uuid.toString());
        if (team != null) shown.put("team", team.toString());
        StringBuilder line = new StringBuilder(uuid + " " + kind.getSimpleName() + " " + location);
        shown.forEach((key, value) -> line.append(" | ").append(key).append('=').append(value));
        return line.toString();
    }
}
