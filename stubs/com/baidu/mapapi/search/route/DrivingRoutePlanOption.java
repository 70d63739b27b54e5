/* Stand-in (stubs/) for the ends of a Baidu driving route search. */
package com.baidu.mapapi.search.route;

public class DrivingRoutePlanOption {
	PlanNode from = null;
	PlanNode to = null;

	public DrivingRoutePlanOption from(PlanNode node) {
		from = node;
		return this;
	}

	public DrivingRoutePlanOption to(PlanNode node) {
		to = node;
		return this;
	}
}
