/**
 * A map entity whose generatePosition picks a home spot and copies it into target, home and
 * current position. An entity of the local team goes in a band starting 72 down and (leftMargin +
 * 3) * 24 across, with random offsets in steps of 4. Any other entity uses placeRandomly. Each
 * construction adds one to instanceCount.
 */
public final class CastlePlacement extends MapEntity
{
	public static int instanceCount = 0;
	public static Bubble placementCache;

	public CastlePlacement(int unitId, byte playerId) {
		super(unitId, playerId);
		team = 0;
		moveState = 0;
		instanceCount ++;
	}

	public final void generatePosition()
	{
		target = new Bubble();

		if (team == localTeam) {
			target.x = homeX = posX = (MapLayout.leftMargin + 3) * 24 + randomOffset();
			target.y = homeY = posY = 72 + (MathUtil.randomInt(24) << 2);
			return;
		}

		placeRandomly();

		// An invalid random spot falls back to the same band the local team uses.
		if (!FighterHelper.isValidPosition(posX, posY))
			target = new Bubble((MapLayout.leftMargin + 3) * 24 + randomOffset(), 72 + (MathUtil.randomInt(24) << 2));

		homeX = posX = target.x;
		homeY = posY = target.y;
	}

	private static int randomOffset() {
		return MathUtil.randomInt((FighterHelper.mapWidth - MapLayout.rightMargin - MapLayout.leftMargin - 5) * 6) << 2;
	}

	public final void setPositionFrom(Bubble anchor)
	{
		target = new Bubble(anchor.x - 48 + (MathUtil.randomInt(24) << 2), anchor.y - 48 + (MathUtil.randomInt(24) << 2));
	}

	public final void update()
	{
		super.update();
	}
}
