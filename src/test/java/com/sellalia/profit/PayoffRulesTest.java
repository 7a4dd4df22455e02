/*
 * Checks the payoff numbers the strategy charts show by feeding hand-built options to the
 * calculators, builders and data helpers of this package through small fakes of the view
 * interfaces. Each fake returns fixed legs, prices and lot counts and keeps the chart data the
 * helper hands to setData, which the test then reads. Pair serves the two-leg helpers, and One
 * serves the single-leg helpers and those combining the underlying with an option. Prices and
 * strikes are integers in steps of 0.0001, and one step is worth 1 yuan a lot, so a difference of
 * 700 steps appears as 700.00.
 */
package com.sellalia.profit;

import android.app.Application;

import com.sellalia.bean.StockInfo;
import com.sellalia.policy.PolicyCbjView;
import com.sellalia.policy.PolicyPairView;
import com.sellalia.policy.PolicyTypedView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;

/**
 * Payoff at expiry of each strategy type, through the builders and data helpers the policy views
 * use. Options have 4 price decimals and a 10000 unit, so one price step is 1 yuan a lot; break-evens
 * and extremes below are worked out by hand from strikes and premiums.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PayoffRulesTest {

	/**
	 * optionType is 0 for a call and 1 for a put; the strike uses the same integer units as
	 * prices, so 30000 stands for 3.0000.
	 */
	static StockInfo option(boolean call, int strike) {
		StockInfo s = new StockInfo();
		s.optionType = call ? 0 : 1;
		s.strikePrice = strike;
		s.contractUnit = 10000;
		s.decimals = 4;
		return s;
	}

	/** A two-leg view: the left leg bought at leftPrice, the right one sold at rightPrice (as the views pick them). */
	static class Pair implements PolicyPairView {
		final StockInfo left, right;
		/**
		 * type is returned by getType; the straddle, strangle and synthetic cases pass their
		 * strategy number, and the spreads pass 0.
		 */
		final int leftPrice, rightPrice, type, hands;
		/**
		 * Set only through setData, and null until a helper has run.
		 */
		ChartData data;

		Pair(StockInfo left, int leftPrice, StockInfo right, int rightPrice, int type, int hands) {
			this.left = left;
			this.right = right;
			this.leftPrice = leftPrice;
			this.rightPrice = rightPrice;
			this.type = type;
			this.hands = hands;
		}

		public StockInfo getLeftStock() { return left; }
		public StockInfo getRightStock() { return right; }
		public int getHandNum() { return hands; }
		public int getLeftPrice() { return leftPrice; }
		public int getRightPrice() { return rightPrice; }
		public int getType() { return type; }
		public void setData(ChartData data) { this.data = data; }
	}

	/**
	 * Single-leg fake: getType is always 0 and getHandNum always 1; cbj is the cost of the
	 * underlying held, as text, and null when no underlying is held.
	 */
	static class One implements PolicyTypedView, PolicyCbjView {
		final StockInfo stock;
		final int price;
		final String cbj;
		ChartData2 data;

		One(StockInfo stock, int price, String cbj) {
			this.stock = stock;
			this.price = price;
			this.cbj = cbj;
		}

		public StockInfo getStock() { return stock; }
		public int getType() { return 0; }
		public String getCbj() { return cbj; }
		public int getHandNum() { return 1; }
		public int getPrice() { return price; }
		public void setData(ChartData2 data) { this.data = data; }
	}

	@Test
	public void spreadsBreakEvenAtStrikePlusOrMinusNetPremiumAndCapBothSides() {
		// Bull call spread (strategy 8): buy 3.0000 call at 0.1500, sell 3.1000 call at 0.0800.
		// Net debit 700: break-even 3.0700, max profit 1000 - 700 = 300, max loss -700.
		Pair bullCall = new Pair(option(true, 30000), 1500, option(true, 31000), 800, 0, 1);
		// calculate hands its result to setData, which is read right afterwards.
		new ProfitChartCalculator(bullCall).calculate();
		assertEquals("3.0700", bullCall.data.breakEvenText);
		assertEquals("300.00", bullCall.data.maxValueText);
		// Each builder names its fields differently, which is why these assertions read
		// breakEvenText and maxValueText while the others below read breakEvenText1,
		// breakEven1Text or maxProfitText.
		assertEquals("-700.00", bullCall.data.minValueText);

		// Bear put spread (strategy 9): buy 3.1000 put at 0.1500, sell 3.0000 put at 0.0700.
		// Net debit 800: break-even 3.1000 - 0.0800 = 3.0200, max profit 200, max loss -800.
		Pair bearPut = new Pair(option(false, 31000), 1500, option(false, 30000), 700, 0, 1);
		new SpreadGraphBuilder(bearPut).calculate();
		assertEquals("3.0200", bearPut.data.breakEvenText);
		assertEquals("200.00", bearPut.data.maxProfitText);
		assertEquals("-800.00", bearPut.data.minProfitText);

		// Bull put spread (strategy 10), two lots: buy 2.9000 put at 0.0400, sell 3.0000 put at
		// 0.1000. Net credit 600 a lot: break-even 2.9400, max profit 1200, max loss -800.
		Pair bullPut = new Pair(option(false, 29000), 400, option(false, 30000), 1000, 0, 2);
		// Two lots double both extremes: 600 × 2 = 1200 profit, and (1000 - 600) × 2 = 800 loss.
		new PayoffChartBuilder(bullPut).calculate();
		assertEquals("2.9400", bullPut.data.breakEvenText1);
		assertEquals("1200.00", bullPut.data.maxValueText);
		assertEquals("-800.00", bullPut.data.minValueText);

		// Bear call spread (strategy 11): buy 3.1000 call at 0.0500, sell 3.0000 call at 0.1200.
		// Net credit 700: break-even 3.0700, max profit 700, max loss 1000 - 700 = -300.
		Pair bearCall = new Pair(option(true, 31000), 500, option(true, 30000), 1200, 0, 1);
		new ProfitLossChart(bearCall).calculate();
		assertEquals("3.0700", bearCall.data.breakEven1Text);
		assertEquals("700.00", bearCall.data.maxProfitText);
		assertEquals("-300.00", bearCall.data.minProfitText);

		// Synthetic long (strategy 12): buy the 3.0000 call at 0.0900, sell the 3.0000 put at
		// 0.0700; it moves one for one with the underlying from 3.0000 + 0.0200.
		Pair synthetic = new Pair(option(true, 30000), 900, option(false, 30000), 700, 12, 1);
		// The data helpers are driven by refresh rather than calculate.
		new NzdDataHelper(synthetic).refresh();
		// header holds the single break-even: 30000 + 900 - 700 = 30200, shown as 3.0200.
		assertEquals("3.0200", synthetic.data.header);
	}

	@Test
	public void straddleAndStrangleBreakEvenAtStrikesPlusOrMinusBothPremiums() {
		// Bought straddle (strategy 6): 3.0000 call at 0.0800 and put at 0.0700. Premium 1500:
		// break-evens 2.8500 and 3.1500, largest loss -1500 at the strike.
		Pair straddle = new Pair(option(true, 30000), 800, option(false, 30000), 700, 6, 1);
		// header holds the lower break-even (30000 - 1500) and cursorText the upper one (30000 +
		// 1500).
		new TpDataHelper(straddle).refresh();
		assertEquals("2.8500", straddle.data.header);
		assertEquals("3.1500", straddle.data.cursorText);
		assertEquals("-1500.00", straddle.data.lowerText);
		// changeValue holds the same extreme as an integer: negative for the bought straddle and
		// positive for the sold strangle.
		assertEquals(-1500, straddle.data.changeValue);

		// Sold strangle (strategy 7): 3.1000 call at 0.0500 and 2.9000 put at 0.0400. Credit 900:
		// break-evens 2.8100 and 3.1900, profit 900 between the strikes.
		Pair strangle = new Pair(option(true, 31000), 500, option(false, 29000), 400, 7, 1);
		new TpDataHelper(strangle).refresh();
		// 29000 - 900 = 28100 and 31000 + 900 = 31900.
		assertEquals("2.8100", strangle.data.header);
		assertEquals("3.1900", strangle.data.cursorText);
		assertEquals("900.00", strangle.data.upperText);
		assertEquals(900, strangle.data.changeValue);
	}

	@Test
	public void oneLegLosesAtMostThePremiumBoughtAndGainsAtMostItSold() {
		// Bought 3.0000 call at 0.1000: break-even 3.1000, loss capped at -1000.
		One call = new One(option(true, 30000), 1000, null);
		// The bought call goes through OneLegLineHelper and the sold put below through
		// OneLegDataHelper: 30000 + 1000 and 30000 - 800.
		new OneLegLineHelper(call).refresh();
		assertEquals("3.1000", call.data.header);
		assertEquals("-1000.00", call.data.lowerText);

		// Sold 3.0000 put at 0.0800: break-even 2.9200, profit capped at 800.
		One put = new One(option(false, 30000), 800, null);
		new OneLegDataHelper(put).refresh();
		assertEquals("2.9200", put.data.header);
		assertEquals("800.00", put.data.upperText);
	}

	@Test
	public void coveredCallAndProtectivePutOffsetTheUnderlyingHeldAtItsCost() {
		// Covered call (strategy 1): shares at 2.95 and a 3.0000 call sold at 0.0600. Break-even
		// 2.9500 - 0.0600 = 2.8900, profit capped at 3.0000 - 2.9500 + 0.0600 = 1100.
		One covered = new One(option(true, 30000), 600, "2.95");
		// With the cost at 29500 in option units, 29500 - 600 = 28900, and 30000 - 29500 + 600 =
		// 1100.
		new BdmcDataHelper(covered).refresh();
		assertEquals("2.8900", covered.data.header);
		assertEquals("1100.00", covered.data.upperText);

		// Protective put (strategy 0): shares at 2.95 and a 2.9000 put bought at 0.0300.
		// Break-even 2.9800, loss capped at 2.9000 - 2.9500 - 0.0300 = -800.
		One protective = new One(option(false, 29000), 300, "2.95");
		// 29500 + 300 = 29800, and the lowest value is 29000 - 29500 - 300 = -800.
		new BhmrDataHelper(protective).refresh();
		assertEquals("2.9800", protective.data.header);
		assertEquals("-800.00", protective.data.lowerText);

		// Without a numeric entry cost nothing is charted.
		One noCost = new One(option(false, 29000), 300, "");
		// With an empty cost string, data stays null, so no chart data was produced.
		new BhmrDataHelper(noCost).refresh();
		assertEquals(null, noCost.data);
	}
}
