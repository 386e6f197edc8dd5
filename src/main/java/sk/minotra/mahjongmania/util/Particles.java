package sk.minotra.mahjongmania.util;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

import sk.minotra.mahjongmania.MainCanvas;

/**
 * The game's one set of particles. update runs on the loop thread and paint on the UI thread, so
 * every access holds the list's lock.
 */
public class Particles
{
	/**
	 * Positions are kept in fixed point with this many fraction bits, so a particle slower than
	 * one pixel an update still moves.
	 */
	private static final int FP_SHIFT = 8;

	private static Vector<Particle> particles = new Vector<Particle>();

	private static class Particle
	{
		int x, y;		// fixed point
		int velX, velY;	// pixels a second
		int accX, accY;
		Sprite sprite;
		int frame;
		int life;
	}

	public static void createParticle(int x, int y, int velX, int velY, int accX, int accY, Sprite sprite, int frame, int life)
	{
		Particle p = new Particle();
		p.x = x << FP_SHIFT;
		p.y = y << FP_SHIFT;
		p.velX = velX;
		p.velY = velY;
		p.accX = accX;
		p.accY = accY;
		p.sprite = sprite;
		p.frame = frame;
		p.life = life;
		synchronized (particles)
		{
			particles.addElement(p);
		}
	}

	/**
	 * One update lasts MainCanvas.TICK_MS milliseconds.
	 */
	public static void update()
	{
		int step = MainCanvas.TICK_MS;
		synchronized (particles)
		{
			for (int i = particles.size() - 1; i >= 0; i--)
			{
				Particle p = particles.elementAt(i);
				p.x += ((p.velX << FP_SHIFT) * step) / 1000;
				p.y += ((p.velY << FP_SHIFT) * step) / 1000;
				p.velX += p.accX;
				p.velY += p.accY;
				p.life--;
				if (p.life <= 0)
				{
					particles.removeElementAt(i);
				}
			}
		}
	}

	/**
	 * Each particle's sprite is centred on its position.
	 */
	public static void paint(Graphics g)
	{
		synchronized (particles)
		{
			int count = particles.size();
			for (int i = 0; i < count; i++)
			{
				Particle p = particles.elementAt(i);
				p.sprite.setFrame(p.frame);
				p.sprite.setPosition((p.x >> FP_SHIFT) - (p.sprite.getWidth() >> 1), (p.y >> FP_SHIFT) - (p.sprite.getHeight() >> 1));
				p.sprite.paint(g);
			}
		}
	}

	public static void resetParticles()
	{
		synchronized (particles)
		{
			particles.removeAllElements();
		}
	}
}
