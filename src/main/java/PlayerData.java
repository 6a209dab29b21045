/**
 * Attack values of the player's five weapon classes. Actor.getDamage adds baseAttack[classId] and
 * levelAttack[classId][weapon level]; the weapon select screen shows the same two tables.
 */
public class PlayerData
{
    /** Attack of each weapon class at level 0. */
    static int[] baseAttack = { 10, 12, 8, 14, 10 };

    /**
     * Attack added at each weapon level 0..3, indexed [class][level]. Entries are totals for that
     * level, not steps, so column 0 adds nothing.
     */
    static int[][] levelAttack = {
        { 0, 3, 6, 10 },
        { 0, 4, 8, 12 },
        { 0, 2, 5, 8 },
        { 0, 5, 10, 15 },
        { 0, 3, 6, 10 }
    };
}
