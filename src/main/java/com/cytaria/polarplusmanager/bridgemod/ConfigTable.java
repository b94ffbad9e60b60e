package com.cytaria.polarplusmanager.bridgemod;

import java.util.Vector;

/**
 * Class that build a table (vector) of possibles streaming values
 * depending on the different encoding parameters (bitrate, fraction,
 * number of lanes and code rate).
 */

public final class ConfigTable
{
    /** Vector of available bitrates (in bps) */
    private Vector bitRates = new Vector(0);

    /** Vector of available fractions */
    private Vector fractions = new Vector(0);

    /** Vector of available lanes numbers */
    private Vector lanesCounts = new Vector(0);

    /** Vector of available code rates */
    private Vector codingRates = new Vector(0);

    /** Index to access elements in the combinations vector */
    private static int IDX_LANES = 0;
    /**
     * The combination layout is lanes, fraction and coding rate, then one estimated bit count per
     * bit rate in the order fillBitRates adds them. IDX_BITRATE_6M to IDX_BITRATE_8M depend on
     * that order, so the indexes and the fill order must change together.
     */
    private static int IDX_FRACTION = 1;
    private static int IDX_CODING_RATE = 2;
    private static int IDX_BITRATE_6M = 3;
    private static int IDX_BITRATE_7M = 4;
    private static int IDX_BITRATE_8M = 5;


    /** Bit rates available options */
    private static final Integer BITRATE_6M = new Integer(6000000);
    private static final Integer BITRATE_7M = new Integer(7000000);
    private static final Integer BITRATE_8M = new Integer(8000000);


    /** Fractions available options */
    private static final Double RATIO_HALF = new Double(1.0 / 2.0);
    private static final Double RATIO_TWO_THIRDS = new Double(2.0 / 3.0);
    private static final Double RATIO_THREE_QUARTERS = new Double(3.0 / 4.0);
    private static final Double RATIO_FIVE_SIXTHS = new Double(5.0 / 6.0);
    private static final Double RATIO_SEVEN_EIGHTHS = new Double(7.0 / 8.0);


    /** Lane numbers available options */
    private static final Integer LANES_2 = new Integer(2);
    private static final Integer LANES_4 = new Integer(4);
    private static final Integer LANES_6 = new Integer(6);


    /** Code rates available options */
    private static final Double RATE_4_5 = new Double(4.0 / 5.0);
    private static final Double RATE_8_9 = new Double(8.0 / 9.0);
    private static final Double RATE_16_17 = new Double(16.0 / 17.0);
    private static final Double RATE_32_33 = new Double(32.0 / 33.0);


    /** Table containing all the possible combinations available */
    private Vector combinations = null;


    /**
    * Create the available combinations.
    */
    public ConfigTable()
    {
        // All four vectors must be filled before buildCombinations runs, because it loops over
        // their sizes. If any of them were left empty, no combinations would be built.
        fillBitRates();
        fillFractions();
        fillLanes();
        fillRates();
        buildCombinations();
    }


    /**
    * Add the bit rates available options to the bitRates vector.
    */
    private void fillBitRates()
    {
        // This order defines positions 3, 4 and 5 of every combination and must match
        // IDX_BITRATE_6M, IDX_BITRATE_7M and IDX_BITRATE_8M.
        bitRates.add(BITRATE_6M);
        bitRates.add(BITRATE_7M);
        bitRates.add(BITRATE_8M);
    }


    /**
    * Add the fractions available options to the fractions vector.
    */
    private void fillFractions()
    {
        fractions.add(RATIO_HALF);
        fractions.add(RATIO_TWO_THIRDS);
        fractions.add(RATIO_THREE_QUARTERS);
        fractions.add(RATIO_FIVE_SIXTHS);
        fractions.add(RATIO_SEVEN_EIGHTHS);
    }


    /**
    * Add the possible lane numbers to the vector.
    */
    private void fillLanes()
    {
        lanesCounts.add(LANES_2);
        lanesCounts.add(LANES_4);
        lanesCounts.add(LANES_6);
    }


    /**
    * Add the possible code rates to the vector.
    */
    private void fillRates()
    {
        codingRates.add(RATE_4_5);
        codingRates.add(RATE_8_9);
        codingRates.add(RATE_16_17);
        codingRates.add(RATE_32_33);
    }


    /**
    * Build the possible combinations of settings (bit rate, fraction, number
    * of lanes and coding rate) and put all the possible combinations within
    * the vector combinations.
    */
    private void buildCombinations()
    {
        // With the current options this builds 3 lane counts × 5 fractions × 4 coding rates = 60
        // combinations. Each combination holds 6 elements.
        combinations = new Vector(0);

        int bitRateCount = bitRates.size();
        int fractionCount = fractions.size();
        int codingRateCount = codingRates.size();
        int lanesCount = lanesCounts.size();

        // The loop order matters for ties in findClosestCombination. The first combination with
        // the smallest difference wins, so fewer lanes, then the lower fraction, then the lower
        // coding rate are preferred.
        for(int lanesIndex = 0; lanesIndex < lanesCount; lanesIndex++)
        {
            for(int fractionIndex = 0;
                fractionIndex < fractionCount;
                fractionIndex++)
            {
                for(int rateIndex = 0;
                    rateIndex < codingRateCount;
                    rateIndex++)
                {
                    Vector combination = new Vector(6);

                    int lanes = ((Integer)lanesCounts.get(lanesIndex)).intValue();
                    double fraction = ((Double)fractions.get(fractionIndex)).doubleValue();
                    double codingRate = ((Double)codingRates.get(rateIndex)).doubleValue();

                    combination.add(Integer.valueOf(lanes));
                    combination.add(Double.valueOf(fraction));
                    combination.add(Double.valueOf(codingRate));
                    // One Long is appended per bit rate after the three parameters, so each
                    // combination carries its estimate for every bit rate.
                    for(int bitRateIdx = 0; bitRateIdx < bitRateCount; bitRateIdx++)
                    {
                        int bitRate = ((Integer)bitRates.get(bitRateIdx)).intValue();
                        long bits = estimateBits(bitRate, lanes, fraction, codingRate);
                        combination.add(new Long(bits));
                    }

                    combinations.add(combination);
                }
            }
        }
    }


    /**
    * @brief Estimate the available bits depending on the different parameters.
    *
    * Estimate the available bits depending on the bit rate, number of lanes,
    * the fraction and the coding rate.
    *
    * @param bitRate the bit rate in bps.
    * @param lanes the number of lanes.
    * @param fraction the fraction.
    * @param codingRate the coding rate.
    *
    * @return the bits available.
    */
    private static long estimateBits(
        int bitRate,
        int lanes,
        double fraction,
        double codingRate)
    {
        /* Fixed efficiency factor applied to the raw product */
        double availableBits = 0.7775735294117647 * bitRate * fraction * lanes * codingRate;

        // The cast truncates toward zero. For example, 6000000 × 1/2 × 2 lanes × 4/5 ×
        // 0.7775735294117647 = 3732352.94, which gives 3732352. The largest entry, 8000000 × 7/8 ×
        // 6 × 32/33 × the factor, is about 31.7 million.
        return((long)availableBits);
    }


    /**
    * @brief Find the combination bringing more bits.
    *
    * Search in the combinations vector the combination that brings a bit
    * rate matching the given one. If no combination bringing this bit rate is
    * found, search and return the combination bringing the closest upper bit
    * rate to the given one.
    *
    * @param bitRate the bit rate.
    * @param index the index of the bit rate.
    *
    * @return the index of the combination matching the bit rate or bringing the
    * closest upper one, -1 is returned if no combination is found.
    */
    private int findClosestCombination(
        final long bitRate,
        final int index)
    {
        int combinationIndex = -1;

        // A combination is only taken when its difference is below this start value. If no entry
        // in the column reaches the requested bit rate, -1 is returned.
        long minimumDifference = 0xFFFFFFFFL;

        /* Browse each combination */
        for(int i = 0; i < combinations.size(); i++)
        {
            Vector combination = (Vector) combinations.get(i);
            long availableBitrate = ((Long)combination.get(index)).longValue();

            // Only entries at or above the request qualify. An exact match gives a difference of 0
            // and cannot be beaten.
            if(availableBitrate >= bitRate)
            {
                long difference = availableBitrate - bitRate;

                if(difference < minimumDifference)
                {
                    minimumDifference = difference;
                    combinationIndex = i;
                }
            }
        }

        return(combinationIndex);
    }


    /**
    * @brief Get the index of the bit rate depending of the bit rate code.
    *
    * Get the index of the bit rate depending of the bit rate code to access
    * to the combinations vector.
    *
    * @param bitRateCode the bit rate code.
    *
    * @return the bit rate index.
    */
    private static int bitRateIndex(final byte bitRateCode)
    {
        int index = -1;

        // Codes 6, 7 and 8 select a column of the combination. Any other code leaves -1, which is
        // not a valid column.
        switch(bitRateCode)
        {
            case 6:
            {
                index = IDX_BITRATE_6M;
                break;
            }
            case 7:
            {
                index = IDX_BITRATE_7M;
                break;
            }
            case 8:
            {
                index = IDX_BITRATE_8M;
                break;
            }
        }

        return(index);
    }


    /**
    * @brief Get the rate code.
    *
    * Get the code rate that match the given parameters.
    *
    * @param bitRate the bit rate in bps.
    * @param bitRateCode the bit rate code.
    *
    * @return the rate code.
    */
    public final byte getRateCode(
        final int bitRate,
        final byte bitRateCode)
        throws Exception
    {
        byte result = 0;

        // getRateCode, getLanesCode and getFractionCode all repeat this same search. For the same
        // arguments they select the same combination, so the three codes they return belong
        // together.
        int index = bitRateIndex(bitRateCode);
        // The mask reads the int as unsigned, so a negative argument becomes a large value. For
        // example, -1 becomes 4294967295, which no combination reaches.
        long b = (long) bitRate & 0xFFFFFFFFL;
        int combinationIndex = findClosestCombination(b, index);

        // The bit rate code must be 6, 7 or 8, and the bit rate must not exceed the largest entry
        // of that column. Otherwise the index is -1 and this get throws.
        Vector combination = (Vector) combinations.get(combinationIndex);

        double codingRate = ((Double)combination.get(IDX_CODING_RATE)).doubleValue();

        // Exact double comparison works here because the stored value and the constant are the
        // same double. The codes 4/5→3, 8/9→2, 16/17→1 and 32/33→0 must stay the inverse of the
        // rateCode switch in computeBits.
        if (codingRate == RATE_4_5.doubleValue())
        {
            result = 3;
        }
        else if (codingRate == RATE_8_9.doubleValue())
        {
            result = 2;
        }
        else if (codingRate == RATE_16_17.doubleValue())
        {
            result = 1;
        }

        else if (codingRate == RATE_32_33.doubleValue())
        {
            result = 0;
        }
        else
        {
            // This branch is only reached if a coding rate is added to fillRates without a code
            // here.
            throw new Exception("This values are not valid!!!");
        }

        return result;
    }


    /**
    * @brief Get the lanes code.
    *
    * Get the lanes code that match the given parameters.
    *
    * @param bitRate the bit rate in bps.
    * @param bitRateCode the bit rate code.
    *
    * @return the lanes code.
    */
    public final byte getLanesCode(
        final int bitRate,
        final byte bitRateCode)
        throws Exception
    {
        byte result = 0;

        int index = bitRateIndex(bitRateCode);
        long b = (long) bitRate & 0xFFFFFFFFL;
        int combinationIndex = findClosestCombination(b, index);

        Vector combination = (Vector) combinations.get(combinationIndex);

        int lanes = ((Integer)combination.get(IDX_LANES)).intValue();

        // Six lanes map to code 3, not 2. This must stay the inverse of the lanesCode switch in
        // computeBits.
        if (lanes == LANES_2.intValue())
        {
            result = 0;
        }
        else if (lanes == LANES_4.intValue())
        {
            result = 1;
        }
        else if (lanes == LANES_6.intValue())
        {
            result = 3;
        }
        else
        {
            throw new Exception("This values are not valid!!!");
        }

        return result;
    }


    /**
    * @brief Get the fraction code.
    *
    * Get the fraction code that match the given parameters.
    *
    * @param bitRate the bit rate in bps.
    * @param bitRateCode the bit rate code.
    *
    * @return the fraction code.
    */
    public final byte getFractionCode(
        final int bitRate,
        final byte bitRateCode)
        throws Exception
    {
        byte result = 0;

        int index = bitRateIndex(bitRateCode);
        long b = (long) bitRate & 0xFFFFFFFFL;
        int combinationIndex = findClosestCombination(b, index);

        Vector combination = (Vector) combinations.get(combinationIndex);

        double fraction = ((Double)combination.get(IDX_FRACTION)).doubleValue();

        // Fraction codes start at 1, not 0. They must stay the inverse of the fractionCode switch
        // in computeBits.
        if (fraction == RATIO_HALF.doubleValue())
        {
            result = 1;
        }
        else if (fraction == RATIO_TWO_THIRDS.doubleValue())
        {
            result = 2;
        }
        else if (fraction == RATIO_THREE_QUARTERS.doubleValue())
        {
            result = 3;
        }
        else if (fraction == RATIO_FIVE_SIXTHS.doubleValue())
        {
            result = 4;
        }
        else if (fraction == RATIO_SEVEN_EIGHTHS.doubleValue())
        {
            result = 5;
        }
        else
        {
            throw new Exception("This values are not valid!!!");
        }

        return result;
    }


    /**
    * @brief Estimate the available bits depending on the different parameters.
    *
    * Estimate the available bits depending on the bit rate, number of lanes,
    * the fraction and the coding rate.
    *
    * @param bitRateCode the bit rate code.
    * @param lanesCode the lanes code.
    * @param fractionCode the fraction code.
    * @param rateCode the coding rate code.
    *
    * @return the bits available.
    */
    public final int computeBits(
        final byte bitRateCode,
        final byte lanesCode,
        final byte fractionCode,
        final byte rateCode)
        throws Exception
    {
        /* Search the matching bit rate depending of the bit rate code */
        int bitRate = 0;
        // Each switch here is the inverse of the matching getXxxCode mapping. Any code outside
        // those sets throws instead of falling back to a default.
        switch(bitRateCode)
        {
            case 6:
            {
                bitRate = BITRATE_6M.intValue();
                break;
            }
            case 7:
            {
                bitRate = BITRATE_7M.intValue();
                break;
            }
            case 8:
            {
                bitRate = BITRATE_8M.intValue();
                break;
            }
            default:
            {
                throw new Exception("This values are not valid!!!");
            }
        }

        /* Search the matching number of lanes depending on the lanes code */
        int lanes = 0;
        switch(lanesCode)
        {
            case 0:
            {
                lanes = LANES_2.intValue();
                break;
            }
            case 1:
            {
                lanes = LANES_4.intValue();
                break;
            }
            case 3:
            {
                lanes = LANES_6.intValue();
                break;
            }
            default:
            {
                throw new Exception("This values are not valid!!!");
            }
        }

        /* Search the matching fraction depending on the fraction code */
        double fraction = 0;
        switch(fractionCode)
        {
            case 1:
            {
                fraction = RATIO_HALF.doubleValue();
                break;
            }
            case 2:
            {
                fraction = RATIO_TWO_THIRDS.doubleValue();
                break;
            }
            case 3:
            {
                fraction = RATIO_THREE_QUARTERS.doubleValue();
                break;
            }
            case 4:
            {
                fraction = RATIO_FIVE_SIXTHS.doubleValue();
                break;
            }
            case 5:
            {
                fraction = RATIO_SEVEN_EIGHTHS.doubleValue();
                break;
            }
            default:
            {
                throw new Exception("This values are not valid!!!");
            }
        }

        /* Search the matching coding rate depending on the coding rate code */
        double codingRate = 0;
        switch(rateCode)
        {
            case 3:
            {
                codingRate = RATE_4_5.doubleValue();
                break;
            }
            case 2:
            {
                codingRate = RATE_8_9.doubleValue();
                break;
            }
            case 1:
            {
                codingRate = RATE_16_17.doubleValue();
                break;
            }
            case 0:
            {
                codingRate = RATE_32_33.doubleValue();
                break;
            }
            default:
            {
                throw new Exception("This values are not valid!!!");
            }
        }

        // The largest possible estimate is about 31.7 million, which is within int range.
        return(int) estimateBits(bitRate, lanes, fraction, codingRate);
    }

}
