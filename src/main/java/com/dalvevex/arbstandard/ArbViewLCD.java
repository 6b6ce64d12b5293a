package com.dalvevex.arbstandard;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class ArbViewLCD extends SurfaceView implements SurfaceHolder.Callback, Runnable {
	private Bitmap bmpBackground; //ảnh nền hiện ra màn hình led lcd
	private Bitmap bmpLight; //ảnh bóng đèn đang sáng
	private Bitmap bmpText; //ảnh chữ chạy trên màn led lcd
	private RectF[][] cell; //lưới của màn hình led lcd
	private boolean[][] cellText; //ma trận của ảnh chữ
	private Rect rectBorder; //phạm vi của màn hình led lcd
	public SurfaceHolder holder;
	public String text = "LED";  //chuỗi chữ sẽ hiện ra màn hình led lcd
	public int timeMove = 100;  //thời gian mỗi lần cập nhật màn hình
	private int colCount = 50; //số cột của lưới
	public int rowCount = 8; //số hàng của lưới
	public int lightOff = 0xFF47212C; //màu của bóng đèn đang tắt
	public int lightOn = 0xFFEDBDD5; //màu của bóng đèn đang có
	public boolean isRight = false; //true: chạy chữ từ trái sang phải
	private Thread thread = null; //đối tượng luồng dùng để vẽ màn hình cho đối tượng view
	public volatile boolean running = false; //cờ hiệu đang chạy
	public boolean isStartDraw = true; //true: cần khởi tạo lại lưới và ảnh nền
	private boolean isEnableLCD = true; //cờ kích hoạt trạng thái hiện có hoặc ko có hiển thị trên led lcd // xác định xem hết chưa
	private int indexLCD = 0; //biến chỉ mục của cột bắt đầu để hiển thị
	private boolean isReloadText = true; //true: cần khởi tạo lại ảnh chữ theo chuỗi text mới


	public ArbViewLCD(Context context, AttributeSet attrs) {
		super(context, attrs);

		holder = getHolder();
	}

	/**
	 * reset lại các ảnh nền, ảnh chữ khi có sự thay đổi
	 */
	public void restart() {
		try {
			freeBitmap(bmpLight);
			bmpLight = null;

			freeBitmap(bmpBackground);
			bmpBackground = null;

			freeBitmap(bmpText);
			bmpText = null;

			// Both flags force the grid, background and text matrix to be rebuilt on the next
			// frame; resume then starts a new drawing thread.
			isStartDraw = true;
			isReloadText = true;

			resume();
		} catch (Exception e) {
			ArbGlobal.addError("Error ArbStandard 018", e);
		}
	}
	
	public void resume() {
		running = true;
		thread = new Thread(this);
		thread.start();
	}

	public void pause() {
		running = false;

		boolean retry = true;
		// Retries the join until it completes so the drawing thread has stopped before pause
		// returns. Requires resume to have been called first, otherwise thread is null.
		while (retry) {
			try {
				thread.join();
				
				retry = false;

			} catch (InterruptedException e) {
				ArbGlobal.addError("Error ArbStandard 018", e);
			}
		}
	}

	public void run() {
		runThread();
	}

	/**
	 * vẽ màn hình theo từng khoảng thời gian, tùy theo người dùng đưa vào
	 */
	public void runThread() {
		long previousTime = System.currentTimeMillis();
		while (running) {
			// While the surface is invalid the loop spins without sleeping until it becomes valid
			// or running is cleared.
			if (!holder.getSurface().isValid())
				continue;

			// sau moi khoang timeMove se cap nhat vao man hinh mot lan
			long currentTime = System.currentTimeMillis();
			// Busy-wait until timeMove milliseconds have passed since the last frame; together
			// with the sleep below, each frame is spaced by roughly twice timeMove.
			while (currentTime - previousTime < timeMove) {
				currentTime = System.currentTimeMillis();
			}

			previousTime = currentTime;

			draw();

			try {
				Thread.sleep(timeMove);
			} catch (InterruptedException e) {
				ArbGlobal.addError("Error ArbStandard 018", e);
			}
		}

		
	}
	
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		
	}

	public void surfaceCreated(SurfaceHolder holder) {
		
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		
	}

	/**
	 * de ve ra tung khung hinh
	 */
	public void draw() {
		Canvas canvas = null;
		try {
			if (holder != null) {
				canvas = holder.lockCanvas();
				// Drawing happens under the holder lock; unlockCanvasAndPost in finally runs only
				// when a canvas was obtained.
				synchronized (holder) {
					if (canvas == null) {
						return;
					}

					drawLED(canvas);
				}
			}
		} catch (Exception e) {
			ArbGlobal.addError("Error ArbStandard 018", e);
		} finally {
			if (canvas != null) {
				try {
					holder.unlockCanvasAndPost(canvas);
				} catch (Exception e) {
					ArbGlobal.addError("Error ArbStandard 018", e);
				}
			}
		}
	}

	/**
	 * chuyen chuoi van ban sang dang bitmap de co the xu ly nhu anh
	 * @param text: chuoi van ban
	 * @return anh bitmap cua van ban
	 */
	public Bitmap drawText(String text) {
		Paint paint = new Paint();
		paint.setColor(Color.BLACK);
		// Font size scales with rowCount so there are enough pixels to sample each LED row.
		paint.setTextSize(10 * rowCount);

		Rect bounds = new Rect();
		paint.getTextBounds(text, 0, text.length(), bounds);
		
		int width = bounds.width() + bounds.width() / 10;
		int height = bounds.height() + bounds.height() / 10;
		
		// mọi ví trí tọa độ anh,chử mặc định thì luôn xuất phát từ điểm góc trái phía trên của chiếu rộng và chiếu cao của nó.
		// vì thế ta phải làm cho tọa độ trên trục 0x hoặc 0y thành 0 để dễ điều khiển và tính toán
		Bitmap bmpRet = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bmpRet);
		canvas.drawColor(Color.WHITE);
		// Baseline at bounds.height() keeps glyphs inside the bitmap; the extra tenth in width and
		// height leaves room for descenders and overhang.
		canvas.drawText(text, 0, bounds.height(), paint);

		// cat bot phan nen trang xung quanh chu
		try {
			int left = bmpRet.getWidth();
			int right = 0;

			int top = bmpRet.getHeight();
			int bottom = 0;

			// Scan for the tightest box around black pixels so the text matrix starts at the first
			// inked column and row. If nothing is black, right - left is negative and createBitmap
			// throws; the error is logged and the uncropped bitmap is returned.
			for (int x = 0; x < bmpRet.getWidth(); x++)
				for (int y = 0; y < bmpRet.getHeight(); y++) {
					int cl = bmpRet.getPixel(x, y);
					if (cl == Color.BLACK) {
						if (left > x)
							left = x;
						if (right < x)
							right = x;
						if (top > y)
							top = y;
						if (bottom < y)
							bottom = y;
					}

				}

			width = right - left + 1;
			height = bottom - top + 1;

			bmpRet = Bitmap.createBitmap(bmpRet, left, top, width, height);
		} catch (Exception e) {
			ArbGlobal.addError("Error ArbStandard 018", e);
		}
		
		return bmpRet;
	}

	/**
	 * xy dung lai chuoi chu tu dang van ban sang dang mang 2 chieu kieu boolean
	 */
	public void reloadText() {
		try {
			isReloadText = false;

			bmpText = drawText(text);

			// Sampling step in bitmap pixels so the text height maps to exactly rowCount LED rows.
			// Example: a 40 px tall text bitmap with rowCount 8 samples every 5 px.
			double distanceCell = bmpText.getHeight();
			distanceCell = distanceCell / rowCount;

			int maxColumnText = (int)(bmpText.getWidth() / distanceCell);
			// The +5 margin on both sizes absorbs rounding of the sampling step, since the loops
			// below can produce one more row or column than height / rowCount or width /
			// distanceCell.
			cellText = new boolean[rowCount + 5][maxColumnText + 5];

			// danh dau tat ca cac o la trong
			for (int j = 0; j < cellText.length; j++)
				for (int i = 0; i < cellText[0].length; i++)
					cellText[j][i] = false;
			
			// danh dau cac diem co mau den cua chu
			int col = 0;

			for (double x = 0; x < bmpText.getWidth(); x += distanceCell) {
				int row = 0;
				for (double y = 0; y < bmpText.getHeight(); y += distanceCell) {

					int cl = bmpText.getPixel((int)x, (int)y);
					// A cell is lit only for pixels that are exactly opaque black; anti-aliased
					// edge pixels count as off.
					cellText[row][col] = cl == Color.BLACK;
					row++;
				}

				col++;
			}
		} catch (Exception e) {
			ArbGlobal.addError("Error ArbStandard 018", e);
		}
	}

	private void startLED(Canvas canvas) {
		try {
			// Both flags are set before any drawing so the next frame rebuilds the text matrix
			// against the new grid.
			isStartDraw = false;
			isReloadText = true;
			
			// tinh khoang cach giua cac hang
			double distanceCell = canvas.getHeight();
			// Divide by rowCount + 1 so half a cell of margin remains above and below the grid.
			distanceCell = distanceCell / (rowCount + 1);
	
			// Column count follows from the same cell pitch so cells stay square; one column is
			// dropped to leave side margins.
			colCount = (int)(canvas.getWidth() / distanceCell) - 1;
			cell = new RectF[rowCount][colCount];
			
			// One fifth of the pitch is the gap between lamps, the rest is the lamp diameter.
			double borderSize = distanceCell / 5;
			
			// kich thuoc o vuong giua cac chu
			distanceCell = distanceCell - borderSize;
			
			// khong gian khoang trong giua 2 ben canvas
			double spaceWidth = (canvas.getWidth() - (colCount * distanceCell + colCount * borderSize)) / 2;
			double spaceHeight = (canvas.getHeight() - (rowCount * distanceCell + rowCount * borderSize)) / 2;
	
			double row, col; 
				
			col = spaceWidth;
			for (int i = 0; i < colCount; i++) {
				row = spaceHeight;
				for (int j = 0; j < rowCount; j++) {
					cell[j][i] = new RectF((int)col, (int)row, (int)(col + distanceCell), (int)(row + distanceCell));
					
					row += borderSize + distanceCell;
				}
				
				col += borderSize + distanceCell;
			}

			// tinh toan cho vung bao quanh man hinh led
			rectBorder = new Rect((int)cell[0][0].left, (int)cell[0][0].top, (int)cell[rowCount - 1][colCount - 1].right , (int)cell[rowCount - 1][colCount - 1].bottom);
			rectBorder.left = rectBorder.left - (int)borderSize;
			rectBorder.right = rectBorder.right + (int)borderSize;
			rectBorder.top = rectBorder.top - (int)borderSize;
			rectBorder.bottom = rectBorder.bottom + (int)borderSize;

			Bitmap bmpOriginal = BitmapFactory.decodeResource(getResources(), R.drawable.light);
			bmpLight = Bitmap.createBitmap((int)distanceCell, (int)distanceCell, Bitmap.Config.ARGB_8888);

			Canvas canvasLight = new Canvas(bmpLight);
			RectF rect = new RectF(0, 0, bmpLight.getWidth(), bmpLight.getHeight());
			drawCircle(canvasLight, rect, lightOn);
			// The lamp image is a filled lightOn circle with the light drawable on top, drawn once
			// here and reused for every lit cell.
			canvasLight.drawBitmap(bmpOriginal, null, rect, null);
	
			freeBitmap(bmpOriginal);
		} catch (Exception e) {
			ArbGlobal.addError("Error ArbStandard 018", e);
		}

		// ve phan nen ngoai cung
		drawBackgound(canvas);

		// dat lai chi muc
		startIndex();
	}
	
	/**
	 * ve  phan nen cha cho man hinh led lcd
	 * @param canvas: ke khung hinh
	 */
	private void drawBackgound(Canvas canvas) {
		// Grid and off-lamps are drawn once into bmpBackground; each later frame only copies it
		// and overlays lit lamps.
		bmpBackground = Bitmap.createBitmap(canvas.getWidth(), canvas.getHeight(), Bitmap.Config.ARGB_8888); 
		Canvas mycanvas = new Canvas(bmpBackground);
		mycanvas.drawColor(Color.BLACK);

		drawRectangle(mycanvas, rectBorder, 0xFF696969);
		
		// ve phan nen bo dong bong den
		for (int col = 0; col < colCount; col++)
			for (int row = 0; row < rowCount; row++) {
				drawCircle(mycanvas, cell[row][col], lightOff);
			}

		// luc chay khung hinh moi lan se chi su dung anh nen ban dau ra de ve. vi vay ta can ve phan nen cha ra anh rieng
		// de tiện cho việc load khung hình sau này.
		Rect rectDest = new Rect(0, 0, canvas.getWidth(), canvas.getHeight());
		canvas.drawBitmap(bmpBackground, null, rectDest, null);
	}
	
	/**
	 * ve hinh chu nhat theo mau
	 * @param canvas: khung ve
	 * @param rect: hinh chu nhat
	 * @param color: mau cua hinh chu nhat
	 */
	private void drawRectangle(Canvas canvas, Rect rect, int color) {
		Paint paint = new Paint();
		paint.setColor(color);
		paint.setStyle(Style.FILL);

		canvas.drawRect(rect, paint);
	}
	
	/**
	 * ve hinh on theo mau
	 * @param canvas: khung ve
	 * @param rect: hinh vuong bao vung hinh on
	 * @param color: mau cua hinh on
	 */
	private void drawCircle(Canvas canvas, RectF rect, int color) {
		Paint paint = new Paint();
		paint.setColor(color);
		paint.setStyle(Style.FILL);

		canvas.drawOval(rect, paint);
	}
	
	/**
	 * khoi tao lai trang thai led lcd va vi tri bat dau ve
	 */
	private void startIndex() {
		isEnableLCD = true;
		// Start one full panel width before the text so it scrolls in from the edge instead of
		// appearing at once. Example: colCount 50 gives indexLCD -50.
		indexLCD = -1 * colCount;
	}
	
	/**
	 * ve man hinh led (che do horizontal)
	 * @param canvas: khung ve
	 */
	private void drawLED(Canvas canvas) {
		try {
			if (isStartDraw) {
				startLED(canvas);
			} else {
				// ghi de background len canvas
				Rect rectDest = new Rect(0, 0, canvas.getWidth(), canvas.getHeight());
				canvas.drawBitmap(bmpBackground, null, rectDest, null);
	
				// xac dinh vi tri bat dau xuat hien trong anh chu
				if (isReloadText)
					reloadText();
				else {
					boolean allCellIsTransparent = true;

					if (isRight) {
						for (int col = 0; col < colCount; col++) {
							for (int row = 0; row < rowCount; row++) {
								int aRow = row;
								// Right-to-left mode: window offset counts from the end of the
								// text matrix, so as indexLCD rises the text slides rightwards.
								// Example: 60 text columns, colCount 50, indexLCD -50, col 0 gives
								// aCol = 60 - 50 + 50 = 60, just past the end, so the panel starts
								// blank.
								int aCol = (cellText[0].length - (colCount - col)) - indexLCD;
								if (aRow >= 0 && aCol >= 0 && cellText.length > aRow && cellText[0].length > aCol) {
									if (cellText[row][aCol])
										canvas.drawBitmap(bmpLight, null, cell[row][col], null);

									allCellIsTransparent = false;

									isEnableLCD = false;
								}
							}
						}


					
						indexLCD++;


						// Restart only once some frame has shown text (isEnableLCD cleared) and
						// the current frame shows none; the leading blank frames before the text
						// enters never trigger a restart.
						if (allCellIsTransparent && !isEnableLCD) {
							startIndex();
						}
					}
					else{
						for (int col = 0; col < colCount; col++) {
							for (int row = 0; row < rowCount; row++) {
								int aRow = row;
								int aCol = col + indexLCD;
								if (aRow >= 0 && aCol >= 0 && cellText.length > aRow && cellText[0].length > aCol) {
									if (cellText[row][aCol])
										canvas.drawBitmap(bmpLight, null, cell[row][col], null);

									allCellIsTransparent = false;

									isEnableLCD = false;
								}
							}
						}

						indexLCD++;


						if (allCellIsTransparent && !isEnableLCD) {
							startIndex();
						}
					}
				}
			}
		} catch (Exception e) {
			ArbGlobal.addError("Error ArbStandard 018", e);
		}
	}
	
	/**
	 * giai  phong bo nho cho doi tu bitmap
	 * @param bitmap: doi tuong bitmap
	 */
	public void freeBitmap(Bitmap bitmap) {
		// Null or already recycled bitmaps are ignored, so this may be called repeatedly on the
		// same field.
		if (bitmap == null) return;
		if (bitmap.isRecycled()) return;
		
		bitmap.recycle();
	}
}
