/*
 * Immutable row description for PermissionDialog: shown label and detail, the checker that tests
 * and requests it, and the optional flag, which sets sort order and label color and decides
 * whether the row blocks the next button.
 */
package cn.zendenia.light.permission;

public class EdgePermission {
    private final String label;
    private final String detail;
    private final PermissionChecker checker;
    private final boolean optional;

    public EdgePermission(
            String label, String detail, PermissionChecker checker, boolean optional) {
        this.label = label;
        this.detail = detail;
        this.checker = checker;
        this.optional = optional;
    }

    public String getLabel() {
        return label;
    }

    public String getDetail() {
        return detail;
    }

    public PermissionChecker getChecker() {
        return checker;
    }

    public boolean isOptional() {
        return optional;
    }
}
