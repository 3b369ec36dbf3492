/*
 * Builds a dimension from item names plus a tree of groups, held as nested maps from item id to
 * its member map, or to null for a leaf. generate adds the names, then attaches each group's
 * members as children, starting from the item with id "all". addGroupMembers and removeGroup edit
 * the tree and the names list in place, so both must be mutable.
 */
package klaim.cube.loaders;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import klaim.cube.Cube;
import klaim.cube.Dimension;

public class NestedGroupLoader implements DimensionLoader {

    private List<String> names;
    private final Map<String, Map> groups;

    public NestedGroupLoader(List<String> names, Map<String, Map> groups) {
        this.names = names;
        this.groups = groups;
    }

    @Override
    public void generate(Cube cube, Dimension dimension) {
        Dimension.Item parent = null;
        // Names go under the root only when there are no groups; otherwise they get a null parent
        // and are placed by addGroup.
        if (groups == null || groups.isEmpty()) parent = dimension.getRoot();
        for (String name : names) {
            dimension.addItem(parent, name);
        }
        addGroup(dimension, "all", groups);
    }

    private void addGroup(Dimension dimension, String id, Map<String, Map> groupMap) {
        if (groupMap != null && !groupMap.isEmpty()) {
            Dimension.Item group = dimension.findItemById(id);
            for (Map.Entry<String, Map> e : groupMap.entrySet()) {
                group.addChild(dimension.findItemById(e.getKey()));
                if (e.getValue() != null) addGroup(dimension, e.getKey(), e.getValue());
            }
        }
    }

    public void addGroupMembers(String parentName, String groupName, List<String> memberNames) {
        Map<String, Map> parentMap = findGroup(groups, parentName);
        if (parentMap == null) parentMap = groups;
        Map<String, Map> newGroup = new TreeMap<>();
        parentMap.put(groupName, newGroup);
        // Members move along with their own submaps; e.g. top level {a, b} with group g of [a]
        // becomes {b, g:{a}}.
        for (String member : memberNames) newGroup.put(member, parentMap.remove(member));
        names.add(groupName);
    }

    public void removeGroup(String parentName, String groupName) {
        Map<String, Map> parentMap = findGroup(groups, parentName);
        if (parentMap == null) parentMap = groups;
        Map<String, Map> group = parentMap.get(groupName);
        parentMap.remove(groupName);
        // Members of the removed group move up into the parent map.
        if (group != null) parentMap.putAll(group);
        names.remove(groupName);
    }

    /**
     * Depth-first search returning the map under the first key equal to name; a null result, which
     * a leaf also gives, makes callers use the top level.
     */
    private Map<String, Map> findGroup(Map<String, Map> groups, String name) {
        if (groups == null) return null;
        for (Map.Entry<String, Map> e : groups.entrySet()) {
            if (e.getKey().equals(name)) return e.getValue();
            Map<String, Map> result = findGroup(e.getValue(), name);
            if (result != null) return result;
        }
        return null;
    }

}
