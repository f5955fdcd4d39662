package com.google.zxing.multi.qrcode.detector;

import com.google.zxing.DecodeHintType;
import com.google.zxing.NotFoundException;
import com.google.zxing.ResultPoint;
import com.google.zxing.ResultPointCallback;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.detector.FinderPattern;
import com.google.zxing.qrcode.detector.FinderPatternFinder;
import com.google.zxing.qrcode.detector.FinderPatternInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * <p>This class attempts to find finder patterns in a QR Code. Finder patterns are the square
 * markers at three corners of a QR Code.</p>
 *
 * <p>In contrast to {@link FinderPatternFinder}, this class will return an array of all possible
 * QR code locations in the image.</p>
 *
 * <p>Use the TRY_HARDER hint to ask for a more thorough detection.</p>
 */
final class MultiFinderPatternFinder extends FinderPatternFinder {
  /**
   * Shared zero-length result; callers get a non-null array when no group survives.
   */
  private static final FinderPatternInfo[] EMPTY_RESULT = new FinderPatternInfo[0];

  MultiFinderPatternFinder(BitMatrix image, ResultPointCallback resultPointCallback) {
    super(image, resultPointCallback);
  }

  /**
   * This method attempts to find the bottom-left, top-left and top-right finder patterns in an image.
   * It is a versatile method to locate finder pattern groups in the image
   *
   * @return the 2D array of the list of FinderPattern objects found in this image
   * @throws NotFoundException if 3 such finder patterns do not exist
   */
  private FinderPattern[][] findCandidatePatternGroups() throws NotFoundException {
    // Take a snapshot of discovered center points
    List<FinderPattern> centers = getPossibleCenters();

    int startSize = centers.size();
    if (startSize < 3) {
      // Couldn't find enough finder patterns
      throw NotFoundException.getNotFoundInstance();
    }

    // Exactly three centers form the single group. The size and shape checks below are skipped and
    // the group is unordered; findMulti orders it later.
    if(startSize == 3) {
      return new FinderPattern[][] { { centers.get(0), centers.get(1), centers.get(2) } };
    }

    // Filter outlier possibilities while retaining size information
    Collections.sort(centers, new ModuleSizeComparator());

    // Groups of three patterns that pass all of the checks below
    List<FinderPattern[]> candidateGroups = new ArrayList<FinderPattern[]>();
    // centers is now sorted by descending module size. Each triple is visited once with a < b < c,
    // and null entries are skipped.
    for(int a = 0; a < startSize - 2; a++) {
      FinderPattern aFinderPattern = centers.get(a);
      if(aFinderPattern == null)
        continue;

      for(int b = a+1; b < startSize - 1; b++) {
        FinderPattern bFinderPattern = centers.get(b);
        if(bFinderPattern == null)
          continue;

        float aModuleDiff = aFinderPattern.getEstimatedModuleSize() - bFinderPattern.getEstimatedModuleSize();
        float percentDiff = (aModuleDiff) / Math.min(aFinderPattern.getEstimatedModuleSize(), bFinderPattern.getEstimatedModuleSize());
        // Similar means within 0.5 px or under 5% of the smaller size. Example: 10 and 9.6 pass on
        // the absolute test; 20 and 19 differ by 1 px, about 5.3%, and fail.
        boolean estimatedModuleSizeSimilar = (Math.abs(aFinderPattern.getEstimatedModuleSize() - bFinderPattern.getEstimatedModuleSize()) <= 0.5f) || (percentDiff < 0.05f);

        // If any modules are NOT similar in size not possible to be a QR code, skip this whole set and continue
        if(!estimatedModuleSizeSimilar) {
          // Sizes only shrink further down the sorted list, so no later b can match a either.
          break;
        }

        // Have 2 finder patterns, can create a set of points by estimating a third spot.
        for(int c = b+1; c < startSize; c++) {
          FinderPattern cFinderPattern = centers.get(c);
          if(cFinderPattern == null)
            continue;

          aModuleDiff = bFinderPattern.getEstimatedModuleSize() - cFinderPattern.getEstimatedModuleSize();
          percentDiff = (aModuleDiff) / Math.min(bFinderPattern.getEstimatedModuleSize(), cFinderPattern.getEstimatedModuleSize());
          estimatedModuleSizeSimilar = (Math.abs(bFinderPattern.getEstimatedModuleSize() - cFinderPattern.getEstimatedModuleSize()) <= 0.5f) || (percentDiff < 0.05f);

          // If any modules are NOT similar in size not possible to be a QR code, skip this whole set and continue
          if(!estimatedModuleSizeSimilar) {
            // Later c entries are smaller still, so none of them can match b.
            break;
          }

          // orderBestPatterns reorders this array in place, so the stored group keeps that order.
          FinderPattern[] candidatePatterns = new FinderPattern[]{ aFinderPattern, bFinderPattern, cFinderPattern };

          // Order localizations down
          ResultPoint.orderBestPatterns(candidatePatterns);

          FinderPatternInfo candidateInfo = new FinderPatternInfo(candidatePatterns);

          // We'll get the basic frame-size to determine how many modules we have.
          float bottomLeftToTopLeft = ResultPoint.distance(candidateInfo.getTopLeft(), candidateInfo.getBottomLeft());
          float bottomLeftToTopRight = ResultPoint.distance(candidateInfo.getTopRight(), candidateInfo.getBottomLeft());
          float topLeftToTopRight = ResultPoint.distance(candidateInfo.getTopLeft(), candidateInfo.getTopRight());
          float totalSize = bottomLeftToTopLeft + topLeftToTopRight;
          // This is the average of the two edges from top-left, measured in modules of a. Example:
          // edges of 200 and 220 px with module 10 give 420 / 20 = 21. Values outside 9 to 180 are
          // dropped.
          float totalSizeRatio = totalSize / (aFinderPattern.getEstimatedModuleSize() * 2);

          // Sanity check
          if(totalSizeRatio > 180 || totalSizeRatio < 9) {
            continue;
          }

          // Must be a rhombus shaped arrangement, assuming no dramatic angles exist.
          float longEdge = bottomLeftToTopLeft;
          float shortEdge = topLeftToTopRight;
          if (bottomLeftToTopLeft < topLeftToTopRight) {
            longEdge = topLeftToTopRight;
            shortEdge = bottomLeftToTopLeft;
          }
          // Relative gap between the two edges. Example: 100 and 108 give 0.08 and pass; 100 and
          // 112 give 0.12 and are skipped.
          float ratio = Math.abs((longEdge - shortEdge) / Math.min(longEdge, shortEdge));
          if (ratio >= 0.1f) {
            continue;
          }

          // Last test, the third size is calculated using the hypotenuse of the above shape.
          float hypotLength = (float)Math.sqrt((bottomLeftToTopLeft*bottomLeftToTopLeft) + (topLeftToTopRight*topLeftToTopRight));
          // The bottom-left to top-right distance must be within 10% of the right-angle diagonal.
          // Two edges of 100 expect about 141.4.
          float diffExpectHypot = Math.abs((bottomLeftToTopRight - hypotLength) / Math.min(bottomLeftToTopRight, hypotLength));

          // Because the test is negated, a NaN difference is accepted as well.
          if(!(diffExpectHypot >= 0.1f)) {
            candidateGroups.add(candidatePatterns);
          }
        }// for c
      }// for b
    }// for a

    // Did we find any possible candidates? If not throw.
    if(candidateGroups.isEmpty()) {
      // Reached when enough centers exist but every triple failed a check.
      throw NotFoundException.getNotFoundInstance();
    }

    // Convert to array because ultimately overall program works using arrays.
    FinderPattern[][] candidates = new FinderPattern[candidateGroups.size()][];
    candidates = candidateGroups.toArray(candidates);

    return candidates;
  }

  /**
   * Scans the image for finder patterns and returns every plausible group of three.
   */
  public FinderPatternInfo[] findMulti(Map<DecodeHintType,?> hints) throws NotFoundException {
    // Any TRY_HARDER entry counts, whatever its value; null hints mean no.
    boolean tryHarder = hints != null && hints.containsKey(DecodeHintType.TRY_HARDER);
    BitMatrix image = getImage();
    int maxI = image.getHeight();
    int maxJ = image.getWidth();
    // Assume that compared to the image size of 388, that 3 modules takes up roughly the same as before
    int iSkip = (3 * maxI) / 388;
    // The row step scales with height and is at least 3. Example: 1552 rows give 12, and 200 rows
    // give 0, which is raised to 3. TRY_HARDER always scans every third row.
    if (iSkip < 3 || tryHarder) {
      iSkip = 3;
    }

    int[] stateCount = new int[5];
    // The first scanned row is iSkip - 1, so row 0 is never scanned.
    for (int i = iSkip - 1; i < maxI; i += iSkip) {
      // Get a row of black/white values
      clearCounts(stateCount);
      // stateCount holds five run lengths: black, white, black, white, black. Even states count
      // black, odd states count white.
      int currentState = 0;
      for (int j = 0; j < maxJ; j++) {
        if (image.get(j, i)) {
          // Black pixel
          if ((currentState & 1) == 1) { // Counting white pixels
            currentState++;
          }
          stateCount[currentState]++;
        } else { // White pixel
          if ((currentState & 1) == 0) { // Counting black pixels
            if (currentState == 4) { // A winner?
              // A confirmed center restarts the row scan with empty counts at column j.
              if (foundPatternCross(stateCount) && handlePossibleCenter(stateCount, i, j)) { // Yes
                // Clear state to start looking again
                currentState = 0;
                clearCounts(stateCount);
              } else { // No, shift counts back by two
                shiftCounts2(stateCount);
                // Otherwise the counts are shifted, and scanning resumes in state 3, inside a
                // white run.
                currentState = 3;
              }
            } else {
              stateCount[++currentState]++;
            }
          } else { // Counting white pixels
            stateCount[currentState]++;
          }
        }
      }
      // A pattern whose last black run touches the right edge is checked once more, with maxJ as
      // the end column.
      if (foundPatternCross(stateCount)) {
        handlePossibleCenter(stateCount, i, maxJ);
      }
    }
    // Throws NotFoundException when fewer than three centers exist or no triple passes.
    FinderPattern[][] patternInfo = findCandidatePatternGroups();
    List<FinderPatternInfo> result = new ArrayList<FinderPatternInfo>();
    for(FinderPattern[] candidateGroup : patternInfo) {
      // Groups are ordered again here, which also orders the unchecked single group.
      ResultPoint.orderBestPatterns(candidateGroup);
      result.add(new FinderPatternInfo(candidateGroup));
    }

    if (result.isEmpty()) {
      return EMPTY_RESULT;
    } else {
      return result.toArray(new FinderPatternInfo[result.size()]);
    }
  }

  private static final class ModuleSizeComparator
    implements Serializable, Comparator<FinderPattern> {
    /**
     * Orders by estimated module size, largest first; equal sizes compare as 0.
     */
    @Override
    public int compare(FinderPattern center1, FinderPattern center2) {
      double value = center2.getEstimatedModuleSize() - center1.getEstimatedModuleSize();
      return value < 0.0 ? -1 : value > 0.0 ? 1 : 0;
    }
  }
}
