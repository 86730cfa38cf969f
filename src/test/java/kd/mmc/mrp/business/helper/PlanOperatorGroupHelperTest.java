/*
 * Tests that planner users are collected only from valid members of enabled "JHZ" operator groups,
 * both across all organisations and for one organisation. One setup saves two organisations, four
 * users kept in fields and one local user, then five groups that differ in type, enable flag,
 * creating organisation and control strategy. Each expected set follows from which of those groups
 * a user sits in and whether that member row is marked invalid.
 */
package kd.mmc.mrp.business.helper;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Set;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.operation.SaveServiceHelper;

class PlanOperatorGroupHelperTest {
    private static long orgA;
    private static long orgB;
    private static long u1;
    private static long u2;
    private static long u3;
    private static long u4;

    /**
     * Runs once for the class, so both tests read the same saved groups. Each login also makes the
     * new user current, so u5 is the current user by the time the tests run.
     */
    @BeforeAll
    static void groups() {
        orgA = TestData.org();
        orgB = TestData.org();
        u1 = TestData.login();
        u2 = TestData.login();
        u3 = TestData.login();
        u4 = TestData.login();
        long u5 = TestData.login();
        group("JHZ", "1", orgA, "7", u1, false, u2, true);
        group("JHZ", "1", orgB, "5", u3, false, u1, false);
        group("JHZ", "1", orgB, "7", u4, false);
        group("JHZ", "0", orgA, "7", u5, false);
        group("CGZ", "1", orgA, "7", u5, false);
    }

    /**
     * The members are pairs of operator id and invalid flag. For example, (u1, false, u2, true)
     * adds two entry rows, with u2 marked invalid. An odd number of members would index past the
     * array's end.
     */
    private static void group(String type, String enable, long org, String ctrl, Object... members) {
        DynamicObject group = TestData.create("bd_operatorgroup", "operatorgrouptype", type, "enable", enable,
            "createorg", org, "ctrlstrategy", ctrl);
        for (int i = 0; i < members.length; i += 2) {
            DynamicObject entry = group.getDynamicObjectCollection("entryentity").addNew();
            entry.set("operator", members[i]);
            entry.set("invalid", members[i + 1]);
        }
        SaveServiceHelper.save(new DynamicObject[] {group});
    }

    @Test
    void plannersOfEveryOrgAreValidMembersOfEnabledPlannerGroups() {
        // This expects exactly these users, so it holds only if no other enabled "JHZ" group with
        // valid members exists in the same database. u2 is invalid, u5 sits only in a disabled
        // group and a "CGZ" group, and u1 appears twice but counts once.
        assertEquals(Set.of(u1, u3, u4), PlanOperatorGroupHelper.getOperatorUserByGroup());
    }

    @Test
    void anOrgUsesItsOwnAndSharedGroupsOnly() {
        // For orgA the test expects orgA's own group (u1) plus orgB's group whose ctrlstrategy is
        // "5" (u3, u1). It does not expect orgB's group whose strategy is "7" (u4). orgB expects
        // both of its own groups.
        assertEquals(Set.of(u1, u3), PlanOperatorGroupHelper.getOperatorUserByGroup(orgA));
        assertEquals(Set.of(u3, u1, u4), PlanOperatorGroupHelper.getOperatorUserByGroup(orgB));
    }
}
