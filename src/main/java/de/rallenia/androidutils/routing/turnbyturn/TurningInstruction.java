package de.rallenia.androidutils.routing.turnbyturn;

public class TurningInstruction {

	public static enum Direction {
		STRAIGHT,
		LEFT,
		RIGHT
	}
	
	public String instruction = "Turning Instruction";
	public double distance;
	public double turningAngle;
	
	public TurningInstruction() {

	}
	
	/**
	 * A magnitude under 30, or an unknown (NaN) angle, counts as straight; otherwise the sign
	 * decides, negative left and positive right, as in TurningInstructionGenerator.turningDirection
	 * (which is only ever given known angles).
	 */
	public Direction getDirection() {
		if (Double.isNaN(turningAngle) || Math.abs(turningAngle) < 30) {
			return Direction.STRAIGHT;
		} else {
			if (turningAngle < 0) {
				return Direction.LEFT;
			} else {
				return Direction.RIGHT;
			}
		}
	}
	
}
