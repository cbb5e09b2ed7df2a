/*
 * Names the states of a download, from idle through complete, plus error.
 */
package hds.hitrack.dfmon;

enum DownloadState {

	idle,
	requested,
	waiting,
	downloading,
	complete,
	error

}
